// Part of the backend replacement (see Backend): the shop's home page, categories, products with their pictures, specs, stock
// and comments, the collection, the cart, and the orders made from the cart.
// Table "cate" (seeded): id, fid (0 for a top category, else its parent's id), name, imgurl.
// Table "product": id, memberid (the owner, a shop), cateid, name, price (text), stock (text, all of it),
//   volume (text, how many sold), status (1 on sale, 2 in storage), imgurls (a list of the pictures'
//   URLs; lists show the first), attr (a list of {name, value}), spec (a list of {name, value: the
//   spec's values joined by ","}).
// Table "stock": one row per combination of a product's spec values: id (the stockid), productid,
//   spec (a map of spec name to value, e.g. {"颜色": "红", "尺码": "L"}), price (text), stock (text).
// Table "collection": id, memberid, toid (the product's id).
// Table "shoppingcar": id, memberid, productid, stockid (0 for a product without specs), buycount (text).
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Shop {
	static void register(final Backend backend) {
		backend.route("/json/cate/list.aspx", request -> Backend.list(backend.where("cate", "fid", request.param("fid"))));
		// the products on sale in a category (cateid) or with kw in the name; a shop's own (memberid) by status
		backend.route("/json/product/list.aspx", request -> {
			String status = request.param("status") == null ? "1" : request.param("status");
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> product : backend.table("product")) {
				if (differs(request.param("cateid"), product.get("cateid")) || differs(request.param("memberid"), product.get("memberid"))
						|| !status.equals(String.valueOf(product.get("status")))
						|| request.param("kw") != null && !String.valueOf(product.get("name")).contains(request.param("kw"))) {
					continue;
				}
				rows.add(listed(product));
			}
			return Backend.list(rows);
		});
		// the shop's home page: cate, the top categories with their picture; catepro, each top category
		// with its first three goods on sale (in it or in one of its sub-categories)
		backend.route("/json/product/index.aspx", request -> {
			List<Map<String, Object>> cate = new ArrayList<Map<String, Object>>(), catepro = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> top : backend.where("cate", "fid", 0)) {
				Map<String, Object> hot = new LinkedHashMap<String, Object>();
				hot.put("id", String.valueOf(top.get("id")));
				hot.put("name", top.get("name"));
				hot.put("imageurl", top.get("imgurl"));
				cate.add(hot);
				List<Map<String, Object>> products = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> product : backend.where("product", "status", 1)) {
					Map<String, Object> of = backend.find("cate", "id", product.get("cateid"));
					if (products.size() < 3 && of != null && (top.get("id").equals(of.get("id")) || top.get("id").equals(of.get("fid")))) {
						products.add(listed(product));
					}
				}
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("id", hot.get("id"));
				row.put("name", top.get("name"));
				row.put("products", products);
				catepro.add(row);
			}
			Map<String, Object> answer = Backend.hint(1, "");
			answer.put("cate", cate);
			answer.put("catepro", catepro);
			return answer;
		});
		backend.route("/json/product/detail.aspx", request -> {
			Map<String, Object> product = backend.find("product", "id", request.param("id"));
			if (product == null) {
				return Backend.hint(0, "没有该商品");
			}
			Map<String, Object> answer = Backend.hint(1, "");
			for (String field : new String[] {"name", "price", "volume", "stock", "attr", "spec"}) {
				answer.put(field, product.get(field));
			}
			answer.put("toid", String.valueOf(product.get("id")));
			answer.put("iscollection", collected(backend, request.param("memberid"), product.get("id")) != null);
			return answer;
		});
		backend.route("/json/product/imglist.aspx", request -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			Map<String, Object> product = backend.find("product", "id", request.param("id"));
			for (Object url : product == null ? Collections.emptyList() : (List<?>) product.get("imgurls")) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("imgurl", url);
				rows.add(row);
			}
			return Backend.list(rows);
		});
		// spec: the chosen value of each spec, as a JSON object
		backend.route("/json/stock/getstock.aspx", request -> {
			Map<String, String> spec = new Gson().fromJson(request.param("spec"), new TypeToken<Map<String, String>>() {
			}.getType());
			for (Map<String, Object> stock : backend.where("stock", "productid", request.param("productid"))) {
				if (spec.equals(stock.get("spec"))) {
					Map<String, Object> answer = Backend.hint(1, "");
					answer.put("stockid", String.valueOf(stock.get("id")));
					answer.put("price", stock.get("price"));
					answer.put("stock", stock.get("stock"));
					return answer;
				}
			}
			return Backend.hint(0, "该规格无库存");
		});
		backend.route("/json/comment/list.aspx", request -> {
			List<Map<String, Object>> comments = backend.where("comment", "productid", request.param("productid"));
			Collections.reverse(comments);
			int ps = Integer.parseInt(request.param("ps")), from = Math.min(comments.size(), (Integer.parseInt(request.param("pn")) - 1) * ps);
			return Backend.list(comments.subList(from, Math.min(comments.size(), from + ps)));
		});

		backend.route("/json/member/collection/add.aspx", request -> {
			if (request.param("memberid") == null) {
				return Backend.hint(0, "请先登录");
			}
			if (backend.find("product", "id", request.param("toid")) == null) {
				return Backend.hint(0, "没有该商品");
			}
			if (collected(backend, request.param("memberid"), request.param("toid")) == null) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("memberid", request.param("memberid"));
				row.put("toid", request.param("toid"));
				backend.insert("collection", row);
			}
			return Backend.hint(1, "收藏成功");
		});
		backend.route("/json/member/collection/delete.aspx", request -> {
			backend.table("collection").remove(collected(backend, request.param("memberid"), request.param("toid")));
			return Backend.hint(1, "已取消收藏");
		});
		backend.route("/json/member/collection/list.aspx", request -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> collection : backend.where("collection", "memberid", request.param("memberid"))) {
				Map<String, Object> product = backend.find("product", "id", collection.get("toid"));
				if (product != null) {
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					row.put("toid", collection.get("toid"));
					row.put("name", product.get("name"));
					row.put("price", product.get("price"));
					row.put("imgurl", imgurl(product));
					rows.add(row);
				}
			}
			return Backend.list(rows);
		});

		// a product already in the cart with the same stockid gets the count added
		backend.route("/json/member/shoppingcar/add.aspx", request -> {
			String memberid = request.param("memberid");
			Map<String, Object> product = backend.find("product", "id", request.param("productid"));
			String stockid = request.param("stockid") == null ? "0" : request.param("stockid");
			Map<String, Object> stock = stockOf(backend, stockid);
			if (memberid == null) {
				return Backend.hint(0, "请先登录");
			}
			if (product == null || !"0".equals(stockid) && (stock == null || differs(request.param("productid"), stock.get("productid")))) {
				return Backend.hint(0, "没有该商品");
			}
			int buycount = Integer.parseInt(request.param("buycount"));
			for (Map<String, Object> row : backend.where("shoppingcar", "memberid", memberid)) {
				if (!differs(request.param("productid"), row.get("productid")) && !differs(stockid, row.get("stockid"))) {
					row.put("buycount", String.valueOf(Integer.parseInt(String.valueOf(row.get("buycount"))) + buycount));
					return Backend.hint(1, "已加入购物车");
				}
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("memberid", memberid);
			row.put("productid", request.param("productid"));
			row.put("stockid", stockid);
			row.put("buycount", String.valueOf(buycount));
			backend.insert("shoppingcar", row);
			return Backend.hint(1, "已加入购物车");
		});
		// currentprice: the price of the chosen combination, or the product's
		backend.route("/json/member/shoppingcar/list.aspx", request -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> car : backend.where("shoppingcar", "memberid", request.param("memberid"))) {
				Map<String, Object> product = backend.find("product", "id", car.get("productid"));
				if (product != null) {
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					row.put("id", String.valueOf(car.get("id")));
					row.put("name", product.get("name"));
					row.put("imgurl", imgurl(product));
					row.put("currentprice", price(backend, product, car.get("stockid")));
					row.put("buycount", car.get("buycount"));
					rows.add(row);
				}
			}
			return Backend.list(rows);
		});
		backend.route("/json/member/shoppingcar/delete.aspx", request -> {
			Map<String, Object> car = backend.find("shoppingcar", "id", request.param("id"));
			if (car == null) {
				return Backend.hint(0, "购物车中没有该商品");
			}
			backend.table("shoppingcar").remove(car);
			return Backend.hint(1, "删除成功");
		});

		// cars: the cart items ordered, a JSON array of {id, buycount}; one status-1 order per shop
		backend.route("/json/order/add.aspx", request -> {
			String memberid = request.param("memberid");
			if (memberid == null) {
				return Backend.hint(0, "请先登录");
			}
			if (request.param("receivername") == null) {
				return Backend.hint(0, "请选择收货地址");
			}
			List<Map<String, String>> cars = request.param("cars") == null ? new ArrayList<Map<String, String>>()
					: new Gson().fromJson(request.param("cars"), new TypeToken<List<Map<String, String>>>() {
					}.getType());
			if (cars.isEmpty()) {
				return Backend.hint(0, "请选择商品");
			}
			Map<String, Map<String, Object>> orders = new LinkedHashMap<String, Map<String, Object>>();
			List<Map<String, Object>> ordered = new ArrayList<Map<String, Object>>();
			for (Map<String, String> item : cars) {
				Map<String, Object> car = backend.find("shoppingcar", "id", item.get("id"));
				Map<String, Object> product = car == null ? null : backend.find("product", "id", car.get("productid"));
				if (product == null || differs(memberid, car.get("memberid"))) {
					return Backend.hint(0, "购物车中没有该商品");
				}
				String sellerid = String.valueOf(product.get("memberid"));
				Map<String, Object> order = orders.get(sellerid);
				if (order == null) {
					order = new LinkedHashMap<String, Object>();
					order.put("memberid", memberid);
					order.put("sellerid", sellerid);
					order.put("status", 1);
					order.put("payprice", "0");
					order.put("payway", 0);
					order.put("receivername", request.param("receivername"));
					order.put("receivermobile", request.param("receivermobile"));
					order.put("receiveraddress", request.param("receiveraddress"));
					order.put("pubdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
					order.put("products", new ArrayList<Map<String, Object>>());
					orders.put(sellerid, order);
				}
				Map<String, Object> line = new LinkedHashMap<String, Object>();
				line.put("productid", String.valueOf(product.get("id")));
				line.put("name", product.get("name"));
				line.put("imgurl", imgurl(product));
				line.put("price", price(backend, product, car.get("stockid")));
				line.put("buycount", item.get("buycount"));
				Map<String, Object> stock = stockOf(backend, car.get("stockid"));
				StringBuilder spec = new StringBuilder();
				for (Map.Entry<?, ?> value : stock == null ? Collections.<Map.Entry<?, ?>>emptySet() : ((Map<?, ?>) stock.get("spec")).entrySet()) {
					spec.append(spec.length() == 0 ? "" : " ").append(value.getKey()).append(':').append(value.getValue());
				}
				line.put("spec", spec.toString());
				((List<Map<String, Object>>) order.get("products")).add(line);
				order.put("payprice", new BigDecimal((String) order.get("payprice"))
						.add(new BigDecimal(String.valueOf(line.get("price"))).multiply(new BigDecimal(item.get("buycount")))).toString());
				ordered.add(car);
			}
			for (Map<String, Object> order : orders.values()) {
				backend.insert("order", order);
				order.put("ordernumber", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + order.get("id"));
			}
			backend.table("shoppingcar").removeAll(ordered);
			return Backend.hint(1, "下单成功");
		});
	}

	/** True when the parameter is given and the field holds another value. */
	private static boolean differs(String param, Object field) {
		return param != null && !param.equals(String.valueOf(field));
	}

	/** A product as the lists show it: id, name, price and its first picture. */
	private static Map<String, Object> listed(Map<String, Object> product) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("id", String.valueOf(product.get("id")));
		row.put("name", product.get("name"));
		row.put("price", product.get("price"));
		row.put("imgurl", imgurl(product));
		return row;
	}

	private static String imgurl(Map<String, Object> product) {
		List<?> urls = (List<?>) product.get("imgurls");
		return urls == null || urls.isEmpty() ? "" : String.valueOf(urls.get(0));
	}

	private static Map<String, Object> collected(Backend backend, String memberid, Object toid) {
		for (Map<String, Object> row : backend.where("collection", "memberid", memberid)) {
			if (String.valueOf(toid).equals(String.valueOf(row.get("toid")))) {
				return row;
			}
		}
		return null;
	}

	private static Map<String, Object> stockOf(Backend backend, Object stockid) {
		return "0".equals(String.valueOf(stockid)) ? null : backend.find("stock", "id", stockid);
	}

	private static Object price(Backend backend, Map<String, Object> product, Object stockid) {
		Map<String, Object> stock = stockOf(backend, stockid);
		return stock == null ? product.get("price") : stock.get("price");
	}
}
