// Part of the backend replacement (see Backend): find members by nickname, a member's page, and friends.
// Table "friend": id, memberid (who added), friendid (the member added).
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class People {
	static void register(final Backend backend) {
		backend.route("/json/member/info/list.aspx", request -> {
			String nickname = request.param("nickname");
			if (nickname == null) {
				return Backend.list(new ArrayList<Map<String, Object>>());
			}
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> member : backend.table("member")) {
				if (String.valueOf(member.get("nickname")).contains(nickname)) {
					Map<String, Object> row = person(member);
					row.put("id", String.valueOf(member.get("id")));
					row.put("face", member.get("face"));
					found.add(row);
				}
			}
			return Backend.list(found);
		});
		backend.route("/json/friend/detail.aspx", request -> {
			Map<String, Object> member = backend.find("member", "id", request.param("friendid"));
			if (member == null) {
				return Backend.hint(0, "没有该会员");
			}
			Map<String, Object> answer = person(member);
			answer.put("face", member.get("face"));
			answer.put("isfriend", friendship(backend, request) != null);
			answer.put("friendloginname", member.get("loginname"));
			return answer;
		});
		backend.route("/json/friend/add.aspx", request -> {
			if (request.param("memberid") == null) {
				return Backend.hint(0, "请先登录");
			}
			if (backend.find("member", "id", request.param("friendid")) == null) {
				return Backend.hint(0, "没有该会员");
			}
			if (friendship(backend, request) != null) {
				return Backend.hint(0, "已经是好友了");
			}
			Map<String, Object> friend = new LinkedHashMap<String, Object>();
			friend.put("memberid", request.param("memberid"));
			friend.put("friendid", request.param("friendid"));
			backend.insert("friend", friend);
			return Backend.hint(1, "添加成功");
		});
		backend.route("/json/friend/delete.aspx", request -> {
			Map<String, Object> friend = friendship(backend, request);
			if (friend == null) {
				return Backend.hint(0, "不是好友");
			}
			backend.table("friend").remove(friend);
			return Backend.hint(1, "删除成功");
		});
		backend.route("/json/friend/list.aspx", request -> {
			List<Map<String, Object>> friends = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> friend : backend.where("friend", "memberid", request.param("memberid"))) {
				Map<String, Object> member = backend.find("member", "id", friend.get("friendid"));
				if (member != null) {
					Map<String, Object> row = person(member);
					row.put("friendid", String.valueOf(member.get("id")));
					row.put("imgurl", member.get("face"));
					friends.add(row);
				}
			}
			return Backend.list(friends);
		});
	}

	/** The nickname, gender and age of a member. */
	private static Map<String, Object> person(Map<String, Object> member) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (String field : new String[] {"nickname", "gender", "age"}) {
			row.put(field, member.get(field));
		}
		return row;
	}

	/** The friend row of the member and the friend of the request, or null. */
	private static Map<String, Object> friendship(Backend backend, Backend.Request request) {
		for (Map<String, Object> friend : backend.where("friend", "memberid", request.param("memberid"))) {
			if (String.valueOf(friend.get("friendid")).equals(request.param("friendid"))) {
				return friend;
			}
		}
		return null;
	}
}
