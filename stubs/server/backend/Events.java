// Part of the backend replacement (see Backend): the events (information), their sign-ups (registration)
// and their comments (review). Reads "member" for the publisher and the writers.
// Table "information": id, memberid (the publisher), title, contents, groupid (the event's chat group).
// Table "registration": id, memberid, toid (the event's id).
// Table "review": id, memberid, toid (the event's id), contents, pubdate ("yyyy/M/d H:mm:ss").
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Events {
	static void register(final Backend backend) {
		// type 1 is the events, the only kind add.aspx makes; sign=1 keeps the events the member launched;
		// sort is the distance filter in metres from lng/lat ("" for all)
		backend.route("/json/information/list.aspx", request -> {
			String memberid = request.param("memberid");
			String sort = request.param("sort");
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> information : backend.table("information")) {
				if ("1".equals(request.param("sign")) && !String.valueOf(information.get("memberid")).equals(memberid)) {
					continue;
				}
				Double meters = Backend.meters(member(backend, information), request);
				if (sort != null && (meters == null || meters > Double.parseDouble(sort))) {
					continue;
				}
				rows.add(event(backend, information, request));
			}
			return Backend.list(rows);
		});
		backend.route("/json/information/detail.aspx", request -> {
			Map<String, Object> information = backend.find("information", "id", request.param("id"));
			return information == null ? Backend.hint(0, "活动不存在") : event(backend, information, request);
		});
		backend.route("/json/information/add.aspx", request -> {
			if (request.param("memberid") == null) {
				return Backend.hint(0, "请先登录");
			}
			if (request.param("title") == null || request.param("contents") == null) {
				return Backend.hint(0, "请填写标题和内容");
			}
			Map<String, Object> information = new LinkedHashMap<String, Object>();
			information.put("memberid", request.param("memberid"));
			information.put("title", request.param("title"));
			information.put("contents", request.param("contents"));
			information.put("groupid", request.param("groupid"));
			backend.insert("information", information);
			return Backend.hint(1, "发起成功");
		});
		// the app sends only the event's id: the event goes, with its sign-ups and comments
		backend.route("/json/information/delete.aspx", request -> {
			Map<String, Object> information = backend.find("information", "id", request.param("id"));
			if (information == null) {
				return Backend.hint(0, "活动不存在");
			}
			backend.table("information").remove(information);
			backend.table("registration").removeAll(backend.where("registration", "toid", information.get("id")));
			backend.table("review").removeAll(backend.where("review", "toid", information.get("id")));
			return Backend.hint(1, "删除成功");
		});
		backend.route("/json/registration/add.aspx", request -> {
			String refused = refused(backend, request);
			if (refused != null) {
				return Backend.hint(0, refused);
			}
			if (signed(backend, request.param("memberid"), request.param("toid"))) {
				return Backend.hint(0, "您已报名该活动");
			}
			Map<String, Object> registration = new LinkedHashMap<String, Object>();
			registration.put("memberid", request.param("memberid"));
			registration.put("toid", request.param("toid"));
			backend.insert("registration", registration);
			return Backend.hint(1, "报名成功");
		});
		backend.route("/json/registration/list.aspx", request -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> registration : backend.where("registration", "toid", request.param("toid"))) {
				Map<String, Object> row = new LinkedHashMap<String, Object>(registration);
				row.put("nickname", member(backend, registration).get("nickname"));
				rows.add(row);
			}
			return Backend.list(rows);
		});
		backend.route("/json/review/add.aspx", request -> {
			String refused = refused(backend, request);
			if (refused != null) {
				return Backend.hint(0, refused);
			}
			if (request.param("contents") == null) {
				return Backend.hint(0, "请填写评论内容");
			}
			Map<String, Object> review = new LinkedHashMap<String, Object>();
			review.put("memberid", request.param("memberid"));
			review.put("toid", request.param("toid"));
			review.put("contents", request.param("contents"));
			review.put("pubdate", new SimpleDateFormat("yyyy/M/d H:mm:ss").format(new Date()));
			backend.insert("review", review);
			return Backend.hint(1, "评论成功");
		});
		backend.route("/json/review/list.aspx", request -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> review : backend.where("review", "toid", request.param("toid"))) {
				Map<String, Object> row = new LinkedHashMap<String, Object>(review);
				Map<String, Object> member = member(backend, review);
				row.put("nickname", member.get("nickname"));
				row.put("userimg", member.get("face"));
				rows.add(row);
			}
			return Backend.list(rows);
		});
	}

	/** Why a sign-up or a comment of memberid on the event toid can't be taken, or null. */
	private static String refused(Backend backend, Backend.Request request) {
		if (request.param("memberid") == null) {
			return "请先登录";
		}
		return backend.find("information", "id", request.param("toid")) == null ? "活动不存在" : null;
	}

	private static boolean signed(Backend backend, String memberid, Object toid) {
		for (Map<String, Object> registration : backend.where("registration", "toid", toid)) {
			if (String.valueOf(registration.get("memberid")).equals(memberid)) {
				return true;
			}
		}
		return false;
	}

	/** The member row of the row's memberid, or an empty one. */
	private static Map<String, Object> member(Backend backend, Map<String, Object> row) {
		Map<String, Object> member = backend.find("member", "id", row.get("memberid"));
		return member == null ? new LinkedHashMap<String, Object>() : member;
	}

	/** An event as the screens show it: with its publisher, counts, distance and the asking member's sign-up. */
	private static Map<String, Object> event(Backend backend, Map<String, Object> information, Backend.Request request) {
		Map<String, Object> event = new LinkedHashMap<String, Object>(information);
		Map<String, Object> member = member(backend, information);
		for (String field : new String[] {"face", "nickname", "gender", "age"}) {
			event.put(field, member.get(field) == null ? "" : member.get(field));
		}
		event.put("baomingcount", backend.where("registration", "toid", information.get("id")).size());
		event.put("commentcount", backend.where("review", "toid", information.get("id")).size());
		event.put("isbaoming", signed(backend, request.param("memberid"), information.get("id")));
		Double meters = Backend.meters(member(backend, information), request);
		event.put("distance", Backend.distance(meters));
		return event;
	}
}
