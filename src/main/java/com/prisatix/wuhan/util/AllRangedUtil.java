/*
 * Builds every combination of product spec options as StockSpecEntity rows. GetAllRanged first has
 * GetlistOptions split each spec's comma-separated options string into OptionsEntity items, then
 * Ranged picks a path. A single spec type maps each option straight to its own row. Several types
 * are encoded as "name_value" strings, joined pairwise with ";" into a cartesian product, and
 * parsed back into rows, with the first spec type outermost so its options change slowest.
 */
package com.prisatix.wuhan.util;

import android.util.Log;

import com.prisatix.wuhan.entity.AttrAndSpecEntity;
import com.prisatix.wuhan.entity.StockSpecEntity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：全部排列产生
 */
public class AllRangedUtil {
    //产生最后结果
    public static List<StockSpecEntity> GetAllRanged(List<AttrAndSpecEntity.SpecEntity> data) {
        // GetlistOptions fills optionslist on the caller's own entities, so the input list is
        // changed as a side effect.
        List<AttrAndSpecEntity.SpecEntity> listOptions = GetlistOptions(data);
        return Ranged(listOptions);
    }

    /**
     * An empty list matches neither branch, and the method returns null rather than an empty list.
     */
    private static List<StockSpecEntity> Ranged(List<AttrAndSpecEntity.SpecEntity> data) {
        List<StockSpecEntity> list = null;
        if (data.size() == 1) {
            list = OnlyTypeSpec(data);
        } else if (data.size() > 1) {
            list = ConversionString(data);
        }
        return list;
    }

    /**
     * 功能：将全部规格类型组合成一种排列
     */
    private static List<StockSpecEntity> ConversionString(List<AttrAndSpecEntity.SpecEntity> data) {
        List<String[]> splist = new ArrayList<>();
        BigDecimal size = new BigDecimal(1);//最后产生的排列数量
        for (int i = 0; i < data.size(); i++) {
            String[] typespec = new String[data.get(i).getOptionslist().size()];
            // Running product of option counts: for example 2 colours times 3 sizes gives 6, which
            // becomes the length of the final array.
            size = size.multiply(new BigDecimal(data.get(i).getOptionslist().size()));
            for (int j = 0; j < data.get(i).getOptionslist().size(); j++) {
                //第i种规格类型名称和第j个选项
                List<AttrAndSpecEntity.OptionsEntity> optionslist = data.get(i).getOptionslist();
                AttrAndSpecEntity.OptionsEntity optionsEntity = optionslist.get(j);
                //拼装类型_选项值
                typespec[j] = String.format("%s_%s", optionsEntity.getName(), optionsEntity.getValue());
            }
            splist.add(typespec);
        }
        // intValue narrows the product to an int for the array length.
        return PerformRanged(splist, size.intValue());
    }

    /**
     * 功能：开始排列
     */
    private static List<StockSpecEntity> PerformRanged(List<String[]> splist, int arraysize) {
        String[] array = new String[arraysize];
        // Folds the first two arrays into their product and puts it back at the front until only
        // two remain; the last pass writes straight into array. With {color_red, color_blue} and
        // {size_S, size_M, size_L}, row 1 and j 2 land at 1*3+2 = 5 as "color_blue;size_L".
        while (splist.size() >= 2) {
            if (splist.size() > 2) {
                int oneLength = splist.get(0).length;
                int twoLengh = splist.get(1).length;
                String[] sum = new String[oneLength * twoLengh];//保存前两组选项两两组合的结果
                for (int row = 0; row < oneLength; row++) {
                    for (int j = 0; j < twoLengh; j++) {
                        sum[row * twoLengh + j] = String.format("%s;%s", splist.get(0)[row], splist.get(1)[j]);
                    }
                }
                splist.remove(0);
                splist.remove(0);
                splist.add(0, sum);
            } else {
                int oneLength = splist.get(0).length;
                int twoLengh = splist.get(1).length;
                for (int row = 0; row < oneLength; row++) {
                    for (int j = 0; j < twoLengh; j++) {
                        array[row * twoLengh + j] = String.format("%s;%s", splist.get(0)[row], splist.get(1)[j]);
                    }
                }
                // Removing only one array leaves a single entry in splist, which ends the loop.
                splist.remove(0);
            }
        }
        for (int i = 0; i < array.length; i++) {
            Log.e("全部列", array[i]);
        }
        return SingleSpec(array);
    }

    /**
     * 功能：将全部类型组合成的字符串转换为可使用的
     */
    private static List<StockSpecEntity> SingleSpec(String[] array) {
        List<StockSpecEntity> stockSpecEntities = new ArrayList<>();
        for (int i = 0; i < array.length; i++) {
            StockSpecEntity specEntity = new StockSpecEntity();
            // Sourceposition is the index in the combined array, so rows keep the order built in
            // PerformRanged.
            specEntity.setSourceposition(i);
            specEntity.setIsChoose(false);//默认不是选中状态
            List<StockSpecEntity.StockEntity> entities = new ArrayList<>();
            // Splitting on ";" gives back one part per spec type, in input order.
            String[] split = array[i].split(";");
            for (int j = 0; j < split.length; j++) {
                StockSpecEntity.StockEntity entity = new StockSpecEntity.StockEntity();
                // strings[1] throws when a part has no "_"; an empty option keeps its empty value,
                // and only the part before the second "_" is kept as the value.
                String[] strings = split[j].split("_", -1);
                entity.setSpecname(strings[0]);
                entity.setSpecvalue(strings[1]);
                entities.add(entity);
            }
            specEntity.setSpeclist(entities);
            stockSpecEntities.add(specEntity);
        }
        Log.e("====", stockSpecEntities.toString());
        return stockSpecEntities;
    }


    /**
     * 功能：只有一个规格类型的情况
     */
    private static List<StockSpecEntity> OnlyTypeSpec(List<AttrAndSpecEntity.SpecEntity> data) {
        List<StockSpecEntity> stockSpecEntities = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            for (int j = 0; j < data.get(i).getOptionslist().size(); j++) {
                // Each option becomes its own row holding a single StockEntity, read from the
                // entity directly without the string round trip.
                StockSpecEntity stockSpecEntity = new StockSpecEntity();
                // Sourceposition is the option index, its place in the list (i is always 0 here).
                stockSpecEntity.setSourceposition(j);
                List<StockSpecEntity.StockEntity> list = new ArrayList<>();
                stockSpecEntity.setIsChoose(false);//默认不是选中状态
                StockSpecEntity.StockEntity stockEntity = new StockSpecEntity.StockEntity();
                stockEntity.setSpecname(data.get(i).getOptionslist().get(j).getName());
                stockEntity.setSpecvalue(data.get(i).getOptionslist().get(j).getValue());
                list.add(stockEntity);
                stockSpecEntity.setSpeclist(list);
                stockSpecEntities.add(stockSpecEntity);
            }
        }
        Log.e("所有可能存在的规格情况", stockSpecEntities.toString());
        return stockSpecEntities;
    }

    /**
     * 功能：获取每个规格类型的选项集
     */
    public static List<AttrAndSpecEntity.SpecEntity> GetlistOptions(List<AttrAndSpecEntity.SpecEntity> data) {

        // Each option keeps its spec type's name, which later becomes the prefix before "_".
        // Java's split drops trailing empty strings, so "red,blue," yields two options, while an
        // empty options string yields one option with an empty value.
        for (int i = 0; i < data.size(); i++) {
            List<AttrAndSpecEntity.OptionsEntity> optionsEntities = new ArrayList<>();
            String[] op = data.get(i).getOptions().split(",");
            for (int j = 0; j < op.length; j++) {
                AttrAndSpecEntity.OptionsEntity optionsEntity = new AttrAndSpecEntity.OptionsEntity();
                optionsEntity.setName(data.get(i).getName());
                optionsEntity.setValue(op[j]);
                optionsEntities.add(optionsEntity);
            }
            // Any optionslist already present is replaced, so calling this twice on the same data
            // gives the same result.
            data.get(i).setOptionslist(optionsEntities);
        }
        return data;
    }
}
