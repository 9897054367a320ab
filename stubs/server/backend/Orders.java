// Part of the backend replacement (see Backend): the orders of buyers and shops (rows of "order", made
// by order/add.aspx), shipping and receipt, and the comments a buyer writes on a received order.
// Shipping adds to the order row piconepath and pictwopath: the URLs of its photos (or none).
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Orders {
	/** The statuses of an order: 1 unpaid, 2 paid, 3 shipped, 4 received, 5 evaluated. */
	static final int PAID = 2, SHIPPED = 3, RECEIVED = 4, EVALUATED = 5;

	static void register(final Backend backend) {
		// the orders of a buyer (memberid) or of a shop (sellerid) in the given statuses ("4,5"), newest
		// first; ps is the page size and pn the page, from 1
		backend.route("/json/order/list.aspx", request -> {
			String field = request.param("memberid") != null ? "memberid" : "sellerid";
			if (request.param(field) == null) {
				return Backend.hint(0, "请先登录");
			}
			String status = request.param("status");
			List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> order : backend.where("order", field, request.param(field))) {
				if (status == null || Arrays.asList(status.split(",")).contains(String.valueOf(order.get("status")))) {
					orders.add(0, order);
				}
			}
			int ps = request.param("ps") == null ? orders.size() : Integer.parseInt(request.param("ps"));
			int from = request.param("pn") == null ? 0 : Math.min(orders.size(), (Integer.parseInt(request.param("pn")) - 1) * ps);
			Map<String, Object> answer = Backend.hint(1, "");
			answer.put("count", orders.size());
			answer.put("order", orders.subList(from, Math.min(orders.size(), from + ps)));
			return answer;
		});
		// one order; elements are its products, price the first one's
		backend.route("/json/order/detail.aspx", request -> {
			Map<String, Object> order = backend.find("order", "id", request.param("id"));
			if (order == null) {
				return Backend.hint(0, "没有该订单");
			}
			List<?> products = (List<?>) order.get("products");
			Map<String, Object> answer = Backend.hint(1, "");
			answer.putAll(order);
			answer.put("elements", products);
			answer.put("price", ((Map<?, ?>) products.get(0)).get("price"));
			return answer;
		});
		// the shop ships a paid order (status 3, photos as files), the buyer confirms receipt of a shipped one (4)
		backend.route("/json/order/update.aspx", request -> {
			Map<String, Object> order = backend.find("order", "ordernumber", request.param("ordernumber"));
			String status = request.param("status");
			boolean ship = String.valueOf(SHIPPED).equals(status);
			if (order == null) {
				return Backend.hint(0, "没有该订单");
			}
			if (!ship && !String.valueOf(RECEIVED).equals(status)) {
				return Backend.hint(0, "不能改为该状态");
			}
			if (!String.valueOf(order.get(ship ? "sellerid" : "memberid")).equals(request.param("memberid"))) {
				return Backend.hint(0, "无权操作该订单");
			}
			if (!String.valueOf(ship ? PAID : SHIPPED).equals(String.valueOf(order.get("status")))) {
				return Backend.hint(0, ship ? "该订单不是待发货订单" : "该订单不是待收货订单");
			}
			if (ship) {
				order.put("piconepath", request.file("piconepath"));
				order.put("pictwopath", request.file("pictwopath"));
			}
			order.put("status", ship ? SHIPPED : RECEIVED);
			return Backend.hint(1, ship ? "发货成功" : "确认收货成功");
		});
		// the buyer's comment on the first product of a received order (orderdetailid), which makes it evaluated
		backend.route("/json/comment/add.aspx", request -> {
			Map<String, Object> order = backend.find("order", "id", request.param("orderdetailid"));
			String memberid = request.param("memberid");
			if (order == null) {
				return Backend.hint(0, "没有该订单");
			}
			if (!String.valueOf(order.get("memberid")).equals(memberid)) {
				return Backend.hint(0, "无权评价该订单");
			}
			if (!String.valueOf(RECEIVED).equals(String.valueOf(order.get("status")))) {
				return Backend.hint(0, "该订单不是待评价订单");
			}
			if (request.param("contents") == null) {
				return Backend.hint(0, "请输入评论内容");
			}
			Map<String, Object> member = backend.find("member", "id", memberid);
			Map<String, Object> comment = new LinkedHashMap<String, Object>();
			comment.put("productid", ((Map<?, ?>) ((List<?>) order.get("products")).get(0)).get("productid"));
			comment.put("memberid", memberid);
			comment.put("nickname", member == null ? "" : member.get("nickname"));
			comment.put("contents", request.param("contents"));
			comment.put("score", request.param("productscore"));
			comment.put("pubdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			backend.insert("comment", comment);
			order.put("status", EVALUATED);
			return Backend.hint(1, "评价成功");
		});
	}
}
