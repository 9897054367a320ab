// Part of the backend replacement (see Backend): a member applies to open a shop, and a shop releases,
// shelves and deletes its products (rows of "product" and "stock" in the shapes Shop.java gives).
// Table "shop": id (the shopid), memberid, name, idnumber, city (province, city and district), address,
//   lat, lng, idnumber1 and idnumber2 (the URLs of the ID photos).
// Table "mould" (seeded): the template of a category: id, cateid, attr (a list of {name, options: ""}),
//   spec (a list of {name, options: the spec's values joined by ","}).
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ShopOwner {
	static void register(final Backend backend) {
		// the member's shop waits for review: isshop stays false, shopisexamine is true
		backend.route("/json/shop/add.aspx", request -> {
			Map<String, Object> member = backend.find("member", "id", request.param("memberid"));
			if (member == null) {
				return Backend.hint(0, "请先登录");
			}
			Map<String, Object> shop = new LinkedHashMap<String, Object>();
			for (String field : new String[] {"memberid", "name", "idnumber", "city", "address", "lat", "lng"}) {
				shop.put(field, request.param(field));
			}
			shop.put("idnumber1", request.file("idnumber1"));
			shop.put("idnumber2", request.file("idnumber2"));
			backend.insert("shop", shop);
			member.put("shopisexamine", true);
			member.put("shopid", String.valueOf(shop.get("id")));
			return Backend.hint(1, "申请已提交，请等待审核");
		});
		// the template of a category; one without a template has no attributes and no specs
		backend.route("/json/mould/detail.aspx", request -> {
			Map<String, Object> mould = backend.find("mould", "cateid", request.param("id"));
			Map<String, Object> answer = Backend.hint(1, "");
			answer.put("attr", mould == null ? new ArrayList<Object>() : mould.get("attr"));
			answer.put("spec", mould == null ? new ArrayList<Object>() : mould.get("spec"));
			return answer;
		});
		// attribute and spec: JSON lists of {name, value}; stock: "[]" or rows joined by "|", each row the
		// combination's {name, value} objects joined by ",", then ";price;stock"; pictures are the files "0".."4"
		backend.route("/json/product/add.aspx", request -> {
			if (request.param("memberid") == null) {
				return Backend.hint(0, "请先登录");
			}
			Gson gson = new Gson();
			List<String> imgurls = new ArrayList<String>();
			for (int i = 0; i < 5; i++) {
				if (request.file(String.valueOf(i)) != null) {
					imgurls.add(request.file(String.valueOf(i)));
				}
			}
			Map<String, Object> product = new LinkedHashMap<String, Object>();
			product.put("memberid", request.param("memberid"));
			product.put("cateid", request.param("cateid"));
			product.put("name", request.param("name"));
			product.put("price", request.param("price"));
			product.put("stock", request.param("productstock"));
			product.put("volume", "0");
			product.put("status", 1);
			product.put("imgurls", imgurls);
			product.put("attr", gson.fromJson(request.param("attribute"), List.class));
			product.put("spec", gson.fromJson(request.param("spec"), List.class));
			backend.insert("product", product);
			if (!"[]".equals(request.param("stock"))) {
				for (String combination : request.param("stock").split("\\|")) {
					String[] parts = combination.split(";");
					Map<String, Object> spec = new LinkedHashMap<String, Object>();
					for (Map<String, String> value : gson.<List<Map<String, String>>>fromJson("[" + parts[0] + "]",
							new TypeToken<List<Map<String, String>>>() {
							}.getType())) {
						spec.put(value.get("name"), value.get("value"));
					}
					Map<String, Object> stock = new LinkedHashMap<String, Object>();
					stock.put("productid", String.valueOf(product.get("id")));
					stock.put("spec", spec);
					stock.put("price", parts[1]);
					stock.put("stock", parts[2]);
					backend.insert("stock", stock);
				}
			}
			return Backend.hint(1, "发布成功");
		});
		// status 1 puts the product on sale, 2 takes it to storage
		backend.route("/json/product/update.aspx", request -> {
			Map<String, Object> product = backend.find("product", "id", request.param("id"));
			if (product == null) {
				return Backend.hint(0, "没有该商品");
			}
			product.put("status", Integer.parseInt(request.param("status")));
			return Backend.hint(1, "1".equals(request.param("status")) ? "上架成功" : "下架成功");
		});
		backend.route("/json/product/delete.aspx", request -> {
			Map<String, Object> product = backend.find("product", "id", request.param("id"));
			if (product == null) {
				return Backend.hint(0, "没有该商品");
			}
			backend.table("product").remove(product);
			backend.table("stock").removeAll(backend.where("stock", "productid", request.param("id")));
			return Backend.hint(1, "删除成功");
		});
	}
}
