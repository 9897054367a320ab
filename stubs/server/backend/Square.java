// Part of the backend replacement (see Backend): the chat square's messages and envelopes, and the members
// near a place. Reads "member" and keeps the envelopes' money in "finance" (the wallet, see Personal).
// Table "message": id, memberid, type (1 text, 2 picture, 4 envelope, 5 voice), contents (the text, or the
// URL of the uploaded file), lng, lat, distance, redmoneyid (envelopes), pubdate ("yyyy-MM-dd HH:mm:ss").
// Table "redmoney": id, memberid, count, money, rest (money not yet taken; texts such as "10.00"), type.
// Table "redmoneytake": id, redmoneyid, memberid, money.
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Square {
	static void register(final Backend backend) {
		backend.route("/json/message/add.aspx", request -> {
			Map<String, Object> member = backend.find("member", "id", request.param("memberid"));
			if (member == null) {
				return Backend.hint(0, "请先登录");
			}
			String type = request.param("type");
			String contents = "2".equals(type) ? request.file("pic") : "5".equals(type) ? request.file("voice") : request.param("con");
			return message(backend, member, request, type, contents == null ? "" : contents, null);
		});
		backend.route("/json/redmoney/pub.aspx", request -> {
			Map<String, Object> member = backend.find("member", "id", request.param("memberid"));
			if (member == null) {
				return Backend.hint(0, "请先登录");
			}
			int count;
			BigDecimal money;
			try {
				count = Integer.parseInt(request.param("count"));
				money = new BigDecimal(request.param("money")).setScale(2, RoundingMode.DOWN);
			} catch (NumberFormatException | NullPointerException e) {
				return Backend.hint(0, "请输入正确的红包个数和金额");
			}
			if (count <= 0 || money.movePointRight(2).intValue() < count) {
				return Backend.hint(0, "每个红包至少0.01元");
			}
			Map<String, Object> finance = finance(backend, member.get("id"));
			BigDecimal balance = new BigDecimal(String.valueOf(finance.get("money")));
			if (balance.compareTo(money) < 0) {
				return Backend.hint(0, "余额不足，请先充值");
			}
			finance.put("money", balance.subtract(money).toPlainString());
			Map<String, Object> redmoney = new LinkedHashMap<String, Object>();
			redmoney.put("memberid", member.get("id"));
			redmoney.put("count", count);
			redmoney.put("money", money.toPlainString());
			redmoney.put("rest", money.toPlainString());
			redmoney.put("type", request.param("type"));
			backend.insert("redmoney", redmoney);
			return message(backend, member, request, "4", "恭喜发财，大吉大利", redmoney.get("id"));
		});
		// the money of an envelope goes in equal shares, the last taker getting what is left
		backend.route("/json/redmoney/add.aspx", request -> {
			String memberid = request.param("memberid");
			if (backend.find("member", "id", memberid) == null) {
				return Backend.hint(0, "请先登录");
			}
			Map<String, Object> redmoney = backend.find("redmoney", "id", request.param("redmoneyid"));
			if (redmoney == null) {
				return Backend.hint(0, "红包不存在");
			}
			List<Map<String, Object>> takes = backend.where("redmoneytake", "redmoneyid", redmoney.get("id"));
			for (Map<String, Object> take : takes) {
				if (memberid.equals(String.valueOf(take.get("memberid")))) {
					return Backend.hint(0, "您已经领过这个红包了");
				}
			}
			int left = ((Number) redmoney.get("count")).intValue() - takes.size();
			if (left <= 0) {
				return Backend.hint(0, "红包已被领完");
			}
			BigDecimal rest = new BigDecimal(String.valueOf(redmoney.get("rest")));
			BigDecimal share = rest.divide(BigDecimal.valueOf(left), 2, RoundingMode.DOWN);
			redmoney.put("rest", rest.subtract(share).toPlainString());
			Map<String, Object> take = new LinkedHashMap<String, Object>();
			take.put("redmoneyid", redmoney.get("id"));
			take.put("memberid", memberid);
			take.put("money", share.toPlainString());
			backend.insert("redmoneytake", take);
			Map<String, Object> finance = finance(backend, memberid);
			finance.put("money", new BigDecimal(String.valueOf(finance.get("money"))).add(share).toPlainString());
			return Backend.hint(1, "恭喜您抢到" + share.toPlainString() + "元");
		});
		// distance is in metres from lng/lat ("" for all), gender "男" or "女" ("" for both), area the district of
		// the members' log in (none for all); not the asking member
		backend.route("/json/member/list.aspx", request -> {
			String distance = request.param("distance");
			String gender = request.param("gender");
			String area = request.param("area");
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> member : backend.table("member")) {
				Double meters = Backend.meters(member, request);
				if (String.valueOf(member.get("id")).equals(request.param("memberid"))
						|| gender != null && !gender.equals(member.get("gender"))
						|| area != null && !area.equals(member.get("area"))
						|| distance != null && (meters == null || meters > Double.parseDouble(distance))) {
					continue;
				}
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("id", String.valueOf(member.get("id")));
				for (String field : new String[] {"nickname", "face", "gender", "age"}) {
					row.put(field, member.get(field));
				}
				row.put("distance", Backend.distance(meters));
				rows.add(row);
			}
			return Backend.list(rows);
		});
	}

	/** Keeps a message of the member and answers it as the chat square shows it: with its sender. */
	private static Map<String, Object> message(Backend backend, Map<String, Object> member, Backend.Request request,
			String type, String contents, Object redmoneyid) {
		Map<String, Object> message = new LinkedHashMap<String, Object>();
		message.put("memberid", member.get("id"));
		message.put("type", type);
		message.put("contents", contents);
		for (String field : new String[] {"lng", "lat", "distance"}) {
			message.put(field, request.param(field));
		}
		message.put("redmoneyid", redmoneyid);
		message.put("pubdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		backend.insert("message", message);
		Map<String, Object> answer = Backend.hint(1, "发送成功");
		answer.putAll(message);
		answer.put("nickname", member.get("nickname"));
		answer.put("userimg", member.get("face"));
		answer.put("gender", member.get("gender"));
		answer.put("age", member.get("age"));
		return answer;
	}

	/** The member's wallet row, made with "0.00" when there is none. */
	private static Map<String, Object> finance(Backend backend, Object memberid) {
		Map<String, Object> finance = backend.find("finance", "memberid", memberid);
		if (finance == null) {
			finance = new LinkedHashMap<String, Object>();
			finance.put("memberid", String.valueOf(memberid));
			finance.put("money", "0.00");
			backend.insert("finance", finance);
		}
		return finance;
	}
}
