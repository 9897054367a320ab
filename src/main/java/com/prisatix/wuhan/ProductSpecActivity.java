/*
 * Lets the user pick options in each spec group and enter a price and stock for each matching spec
 * combination. The intent supplies stockSpecEntities, the combinations with their spec values, and
 * specEntities, the groups whose options carry an isselect flag. Both adapters report back through
 * mHandles: what 0 reruns JudgeSpec after a selection change, and what 1 and 2 write price or
 * stock text into a combination. ShowStockdata holds the combinations whose values are all
 * selected. The determine button returns all three lists once every shown row has both values.
 */
package com.prisatix.wuhan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Toast;

import com.prisatix.wuhan.adapter.CanChooseSpecAdapter;
import com.prisatix.wuhan.adapter.CurrentChooseSpecAdapter;
import com.prisatix.wuhan.entity.AttrAndSpecEntity.OptionsEntity;
import com.prisatix.wuhan.entity.AttrAndSpecEntity.SpecEntity;
import com.prisatix.wuhan.entity.StockSpecEntity;
import com.prisatix.wuhan.entity.StockSpecEntity.StockEntity;
import com.prisatix.wuhan.util.SetState;
import com.prisatix.wuhan.view.MyListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品规格选择界面
 */
public class ProductSpecActivity extends Activity implements OnClickListener {

    private MyListView listview;
    private MyListView stocklistview;
    private CurrentChooseSpecAdapter currentChooseSpecAdapter;

    /**
     * Every combination. ShowStockdata holds references to these same objects, so price and stock
     * edits written here also appear in the shown rows.
     */
    private List<StockSpecEntity> stockSpecEntities;
    private List<SpecEntity> specEntities;
    /**
     * The list backing CurrentChooseSpecAdapter. It is cleared and refilled in place and never
     * reassigned, because the adapter was built with this instance.
     */
    private List<StockSpecEntity> ShowStockdata = new ArrayList<StockSpecEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_productspec);
        SetState.setTranslucentStatus(this);
        InitView();

    }

    private void InitView() {
        findViewById(R.id.goback).setOnClickListener(this);
        findViewById(R.id.determine).setOnClickListener(this);
        listview = (MyListView) findViewById(R.id.listview);
        stocklistview = (MyListView) findViewById(R.id.stocklistview);

        // Unchecked casts of the serializable extras, which the caller must have put as lists of
        // these types.
        stockSpecEntities = (List<StockSpecEntity>) getIntent()
                .getSerializableExtra("SER_KEY_OnlySpec");
        specEntities = (List<SpecEntity>) getIntent().getSerializableExtra(
                "SER_KEY_Spec");
        InitCanChoose();
    }

    /**
     * The first call creates the adapter and later calls only refresh it. The adapter appears only
     * once some selection has a full set of groups.
     */
    private void InitPriceOrStockList() {
        if (currentChooseSpecAdapter == null) {
            currentChooseSpecAdapter = new CurrentChooseSpecAdapter(this,
                    ShowStockdata, mHandles);
            stocklistview.setAdapter(currentChooseSpecAdapter);
        } else {
            currentChooseSpecAdapter.notifyDataSetChanged();
        }
    }

    private void InitCanChoose() {
        CanChooseSpecAdapter adapter = new CanChooseSpecAdapter(this,
                specEntities, mHandles);
        listview.setAdapter(adapter);
        // Runs once at start, so options already flagged selected in the received list produce
        // rows at once.
        JudgeSpec();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goback:
                finish();
                break;
            case R.id.determine:
                complete();
                break;
            default:
                break;
        }
    }

    /**
     * Gets callbacks from both adapters. For what 1 and 2, arg1 is an index into stockSpecEntities
     * and obj is the entered text.
     */
    private Handler mHandles = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    JudgeSpec();
                    break;
                case 1:
                    int position_price = msg.arg1;
                    String price = (String) msg.obj;
                    stockSpecEntities.get(position_price).setStockprice(price);
                    break;
                case 2:
                    int position_stock = msg.arg1;
                    String stock = (String) msg.obj;
                    stockSpecEntities.get(position_stock).setStocknumber(stock);
                    break;
                default:
                    break;
            }
        }
    };

    // 判断规格是否完整是否唯一确定
    private void JudgeSpec() {
        // Filtering happens only when every group has at least one selected option. Otherwise any
        // shown rows are cleared.
        if (IsGroupSpec()) {
            FilterSpec();
        } else {// 未选择规格或者规格未选择完全
            if (currentChooseSpecAdapter != null) {
                ShowStockdata.clear();
                currentChooseSpecAdapter.notifyDataSetChanged();
            }
        }
    }

    private void FilterSpec() {
        // Starts from every combination, then removes those that use an unselected option.
        ShowStockdata.clear();
        ShowStockdata.addAll(stockSpecEntities);
        ArrayList<Boolean> booleans = new ArrayList<Boolean>();
        for (int i = 0; i < specEntities.size(); i++) {
            List<OptionsEntity> optionslist = specEntities.get(i)
                    .getOptionslist();
            for (int j = 0; j < optionslist.size(); j++) {
                OptionsEntity optionsEntity = optionslist.get(j);
                booleans.add(optionsEntity.isIsselect());
                if (!optionsEntity.isIsselect()) {
                    // For example, with Color {red selected, blue not} and Size {S and M both
                    // selected}, the combinations red/S, red/M, blue/S and blue/M lose blue/S and
                    // blue/M.
                    DelectSpecStockItem(optionsEntity.getValue());
                }
            }
        }
        // booleans gathers every option's flag. The refresh here runs only when no option is
        // unselected, because otherwise DelectSpecStockItem has already refreshed.
        if (!booleans.contains(false)) {
            InitPriceOrStockList();
        }
    }

    /**
     * Collects each combination's spec values and drops any combination whose values include the
     * given one.
     */
    private void DelectSpecStockItem(String name) {
        for (int i = 0; i < stockSpecEntities.size(); i++) {
            List<StockEntity> speclist = stockSpecEntities.get(i).getSpeclist();
            ArrayList<String> arrayList = new ArrayList<String>();
            for (int j = 0; j < speclist.size(); j++) {
                String specvalue = speclist.get(j).getSpecvalue();
                arrayList.add(specvalue);
            }
            if (arrayList.contains(name)) {
                // remove(Object) drops the first equal element. ShowStockdata holds these same
                // instances, so the combination is found.
                ShowStockdata.remove(stockSpecEntities.get(i));
            }
        }
        // Refreshes the list after each removed option, so n unselected options cause n refreshes.
        InitPriceOrStockList();
    }

    private boolean IsGroupSpec() {
        int chosenspecs = 0;
        for (int i = 0; i < specEntities.size(); i++) {
            ArrayList<Boolean> booleans = new ArrayList<Boolean>();
            for (int j = 0; j < specEntities.get(i).getOptionslist().size(); j++) {
                booleans.add(specEntities.get(i).getOptionslist().get(j)
                        .isIsselect());
            }
            if (booleans.contains(true)) {
                chosenspecs++;
            }
        }
        // Counts groups with at least one selected option. An empty group list gives 0 == 0, so
        // every combination is shown.
        return chosenspecs == specEntities.size();
    }

    /**
     * Returns only after JudgeInputcomplete passes, putting the full combination list, the groups
     * and the shown subset in the result.
     */
    private void complete() {
        if (JudgeInputcomplete()) {
            Intent intent = new Intent();
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("SER_KEY_OnlySpec",
                    (Serializable) stockSpecEntities); // 所有规格组合的价格和库存数据
            mBundle.putSerializable("SER_KEY_Spec",
                    (Serializable) specEntities); // 将所有数据传递过去
            mBundle.putSerializable("SER_KEY_ChooseSpec",
                    (Serializable) ShowStockdata);// 只传递选择的数据
            intent.putExtras(mBundle);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private boolean JudgeInputcomplete() {
        boolean b = true;
        // Stops at the first row missing a price or stock and toasts once. An empty ShowStockdata
        // passes, so confirming with no full selection returns an empty chosen list.
        for (int i = 0; i < ShowStockdata.size(); i++) {
            String stockprice = ShowStockdata.get(i).getStockprice();
            String stocknumber = ShowStockdata.get(i).getStocknumber();
            if (TextUtils.isEmpty(stockprice) || TextUtils.isEmpty(stocknumber)) {
                b = false;
                Toast.makeText(this, "请将价格和库存填写完整", Toast.LENGTH_SHORT).show();
                break;
            }
        }
        return b;
    }
}
