// Stand-in for the SMS gateway (106.ihuyi.cn/webservice/sms.php), which can't be had: it keeps each message
// in table "sms" (id, mobile, content) and prints it, so that a user or a test can read the code sent.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

class SmsGateway {
	static void register(final Backend backend) {
		backend.route("/webservice/sms.php", request -> {
			String mobile = request.param("mobile");
			if (mobile == null) {
				return result("0", "手机号码不能为空");
			}
			Map<String, Object> sms = new LinkedHashMap<String, Object>();
			sms.put("mobile", mobile);
			sms.put("content", request.param("content"));
			backend.insert("sms", sms);
			System.out.println("sms to " + mobile + ": " + sms.get("content"));
			return result("2", "提交成功");
		});
	}

	private static String result(String code, String msg) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<SubmitResult><code>" + code + "</code><msg>" + msg
				+ "</msg></SubmitResult>";
	}
}
