// Part of the backend replacement (see Backend): the member's profile, shipping addresses, areas and wallet.
// Tables it writes: "receiver" (id, memberid, name, mobile, area, address, isdefault: boolean; one
// default per member), and reads "area" (id, name, fatherid: 0 for a province; seeded) and
// "finance" (memberid, money: text such as "12.50"; no row means "0.00").
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

class Personal {
	private static final String[] PROFILE = {"nickname", "realname", "age", "gender"};
	private static final String[] RECEIVER = {"name", "mobile", "area", "address"};

	static void register(final Backend backend) {
		backend.route("/json/member/info/detail.aspx", request -> {
			Map<String, Object> member = backend.find("member", "id", request.param("memberid"));
			if (member == null) {
				return Backend.hint(0, "没有该会员");
			}
			Map<String, Object> info = Backend.hint(1, "");
			for (String field : new String[] {"nickname", "realname", "mobile", "face", "gender", "age"}) {
				info.put(field, member.get(field));
			}
			String receiver = "";
			for (Map<String, Object> row : backend.where("receiver", "memberid", member.get("id"))) {
				if (Boolean.TRUE.equals(row.get("isdefault"))) {
					receiver = "" + row.get("area") + row.get("address");
				}
			}
			info.put("receiver", receiver);
			return info;
		});
		backend.route("/json/member/info/update.aspx", request -> {
			Map<String, Object> member = backend.find("member", "id", request.param("memberid"));
			if (member == null) {
				return Backend.hint(0, "没有该会员");
			}
			for (String field : PROFILE) {
				if (request.param(field) != null) {
					member.put(field, request.param(field));
				}
			}
			if (request.file("face") != null) {
				member.put("face", request.file("face"));
			}
			return Backend.hint(1, "修改成功");
		});

		backend.route("/json/member/receiver/list.aspx",
				request -> Backend.list(backend.where("receiver", "memberid", request.param("memberid"))));
		backend.route("/json/member/receiver/detail.aspx", request -> {
			Map<String, Object> receiver = backend.find("receiver", "id", request.param("id"));
			return receiver == null ? Backend.hint(0, "没有该地址") : receiver;
		});
		backend.route("/json/member/receiver/add.aspx", request -> {
			if (backend.find("member", "id", request.param("memberid")) == null) {
				return Backend.hint(0, "请先登录");
			}
			Map<String, Object> receiver = new LinkedHashMap<String, Object>();
			receiver.put("memberid", request.param("memberid"));
			fill(backend, receiver, request);
			backend.insert("receiver", receiver);
			return Backend.hint(1, "添加成功");
		});
		backend.route("/json/member/receiver/update.aspx", request -> {
			Map<String, Object> receiver = backend.find("receiver", "id", request.param("id"));
			if (receiver == null) {
				return Backend.hint(0, "没有该地址");
			}
			fill(backend, receiver, request);
			return Backend.hint(1, "修改成功");
		});
		backend.route("/json/member/receiver/delete.aspx", request -> {
			Map<String, Object> receiver = backend.find("receiver", "id", request.param("id"));
			if (receiver == null) {
				return Backend.hint(0, "没有该地址");
			}
			backend.table("receiver").remove(receiver);
			return Backend.hint(1, "删除成功");
		});

		backend.route("/json/area/list.aspx",
				request -> Backend.list(backend.where("area", "fatherid", request.param("fatherid"))));

		backend.route("/json/member/finance/detail.aspx", request -> {
			Map<String, Object> finance = backend.find("finance", "memberid", request.param("memberid"));
			Map<String, Object> answer = Backend.hint(1, "");
			answer.put("money", finance == null ? "0.00" : finance.get("money"));
			return answer;
		});
	}

	/** Sets the address's fields from the request; a new default address takes the mark from the member's others. */
	private static void fill(Backend backend, Map<String, Object> receiver, Backend.Request request) {
		for (String field : RECEIVER) {
			receiver.put(field, request.param(field));
		}
		boolean isdefault = Boolean.parseBoolean(request.param("isdefault"));
		if (isdefault) {
			for (Map<String, Object> row : backend.where("receiver", "memberid", receiver.get("memberid"))) {
				row.put("isdefault", false);
			}
		}
		receiver.put("isdefault", isdefault);
	}
}
