// Part of the backend replacement (see Backend): the about texts and the feedback.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

class Content {
	static void register(final Backend backend) {
		backend.route("/json/about/detail.aspx", request -> {
			Map<String, Object> about = backend.find("about", "id", request.param("id"));
			return about == null ? Backend.hint(0, "没有该内容") : about;
		});
		backend.route("/json/member/feedback/add.aspx", request -> {
			if (request.param("contents") == null) {
				return Backend.hint(0, "请填写您的宝贵意见");
			}
			Map<String, Object> feedback = new LinkedHashMap<String, Object>();
			feedback.put("memberid", request.param("memberid"));
			feedback.put("contents", request.param("contents"));
			backend.insert("feedback", feedback);
			return Backend.hint(1, "提交成功，感谢您的反馈");
		});
	}
}
