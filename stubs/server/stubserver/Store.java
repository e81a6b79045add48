package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's back end: the data (in memory) and the work of each path.
 * BackendServer does the HTTP; every public-facing call here runs under this object's lock.
 */
final class Store {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

	static final class User {
		String phone, md5, queueName;
		final List<Addr> addrs = new ArrayList<>();
		final List<Msg> msgs = new ArrayList<>();     // oldest first
		final List<Hist> history = new ArrayList<>(); // newest first
	}

	static final class Addr {
		String id, name, phone, area, addr;
		boolean defaulted;
	}

	static final class Msg {
		String id, content, data, time;
		boolean readed;
	}

	static final class Hist {
		String lgcNo, lgcOrderNo, note = "", time;
	}

	static final class Order {
		String orderNo, user, lgcNo, lgcOrderNo = "", status, createTime; // status 1 placed, 2 bound, 3 signed, 4 cancelled
		String sendArea, sendAddr, sendName, sendPhone, revArea, revAddr, revName, revPhone;
		String takeDay, takeTime, orderNote;
		boolean signed;
		final Set<String> subscribers = new HashSet<>();
		final List<JSONObject> tracks = new ArrayList<>(); // oldest first
	}

	private final Map<String, JSONObject> lgcs = new LinkedHashMap<>();
	private final Map<String, String> sessions = new HashMap<>(); // sessionNo -> phone, "" = unsigned
	private final Map<String, String> codes = new HashMap<>();    // phone|businessType -> code
	private final Map<String, User> users = new HashMap<>();
	private final Map<String, Order> orders = new LinkedHashMap<>(); // oldest first
	private final List<JSONObject> feedback = new ArrayList<>();
	private final Random random = new Random();
	private int orderSeq, addrSeq, msgSeq;

	Store(JSONArray lgcList) throws JSONException {
		for (int i = 0; i < lgcList.length(); i++) {
			JSONObject l = lgcList.getJSONObject(i);
			lgcs.put(l.getString("lgcNo"), l);
		}
	}

	synchronized String smsCode(String phone, String businessType) {
		return codes.get(phone + "|" + businessType);
	}

	synchronized List<JSONObject> feedback() {
		return new ArrayList<>(feedback);
	}

	/** The reply to a form post on path, or null for a path this back end does not have. */
	synchronized JSONObject handle(String path, Map<String, String> p) throws JSONException {
		String session = p.getOrDefault("sessionNo", "");
		String phone = sessions.get(session);
		User u = phone == null || phone.isEmpty() ? null : users.get(phone);
		boolean needsUser = path.startsWith("/order/") || path.startsWith("/msg/")
				|| path.startsWith("/addr/") || path.equals("/user/cpwd");
		if (needsUser && u == null && known(path)) {
			return fail("请先登录");
		}
		switch (path) {
		case "/user/service": return service(p);
		case "/vcode/send": return vcodeSend(p);
		case "/user/regist": return regist(p, session);
		case "/user/login": return login(p, session);
		case "/user/cpwd": return cpwd(p, u);
		case "/user/fpwd": return fpwd(p);
		case "/lgc/list": return lgcList();
		case "/lgc/track": return track(p, u);
		case "/order/add": return orderAdd(p, u);
		case "/order/list": return page(p, orderList(u), "orderList");
		case "/order/info": return orderInfo(p, u);
		case "/order/band": return orderBand(p, u);
		case "/order/note": return orderNote(p, u);
		case "/order/subsrc": return orderSubscribe(p, u);
		case "/order/cancel": return orderCancel(p, u);
		case "/order/history": return page(p, historyList(u), "orderList");
		case "/order/rm_history": return removeHistory(p, u);
		case "/msg/list": return page(p, msgList(u), "msgList").put("ureadCount", unread(u));
		case "/msg/read": return msgRead(p, u);
		case "/addr/list": return page(p, addrList(u), "addrList");
		case "/addr/add": return addrSave(p, u, null);
		case "/addr/change": return addrChange(p, u);
		case "/addr/del": return addrDel(p, u);
		case "/feedback/add": return feedbackAdd(p, phone);
		default: return null;
		}
	}

	private static boolean known(String path) {
		return path.matches("/order/(add|list|info|band|note|subsrc|cancel|history|rm_history)|/msg/(list|read)"
				+ "|/addr/(list|add|change|del)|/user/cpwd");
	}

	// ------------------------------------------------------------------ users and sessions

	private JSONObject service(Map<String, String> p) throws JSONException {
		String session = hex(32);
		sessions.put(session, "");
		String token = p.getOrDefault("token", "").replaceAll("[^A-Za-z0-9]", "");
		String queue = "device." + (token.isEmpty() ? hex(16) : token);
		return ok("获取成功").put("unsignSessionNo", session).put("queueName", queue);
	}

	private JSONObject vcodeSend(Map<String, String> p) throws JSONException {
		String phone = p.getOrDefault("phone", "").trim();
		String type = p.getOrDefault("businessType", "");
		if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号码");
		if (!type.matches("2[123]")) return fail("不支持的验证码类型");
		if (type.equals("21") && users.containsKey(phone)) return fail("该手机号已注册");
		if (!type.equals("21") && !users.containsKey(phone)) return fail("该手机号未注册");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone + "|" + type, code);
		System.out.println("[SMS] " + phone + " businessType " + type + " 验证码 " + code);
		return ok("验证码已发送，请注意查收");
	}

	/** True (and the code used up) when code is the one last sent to phone for type. */
	private boolean takeCode(String phone, String type, String code) {
		String key = phone + "|" + type;
		if (code == null || code.isEmpty() || !code.equals(codes.get(key))) return false;
		codes.remove(key);
		return true;
	}

	private JSONObject regist(Map<String, String> p, String session) throws JSONException {
		String phone = p.getOrDefault("userName", "").trim();
		String pass = p.getOrDefault("passWord", "");
		if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号码");
		if (pass.isEmpty()) return fail("请输入密码");
		if (users.containsKey(phone)) return fail("该手机号已注册");
		if (session.isEmpty()) return fail("会话无效，请重新打开应用");
		if (!takeCode(phone, "21", p.get("validateCode"))) return fail("验证码错误");
		User u = new User();
		u.phone = phone;
		u.md5 = md5(pass);
		u.queueName = "user." + phone;
		users.put(phone, u);
		sessions.put(session, phone);
		return userReply(u, "注册成功");
	}

	private JSONObject login(Map<String, String> p, String session) throws JSONException {
		String phone = p.getOrDefault("userName", "").trim();
		User u = users.get(phone);
		if (phone.isEmpty()) return fail("请输入手机号码");
		if (u == null) return fail("该手机号未注册");
		if (!u.md5.equalsIgnoreCase(p.getOrDefault("passWord", ""))) return fail("密码错误");
		if (session.isEmpty()) return fail("会话无效，请重新打开应用");
		sessions.put(session, phone);
		return userReply(u, "登录成功");
	}

	private JSONObject userReply(User u, String msg) throws JSONException {
		JSONObject r = ok(msg).put("userInfo", new JSONObject().put("phone", u.phone).put("queueName", u.queueName))
				.put("ureadCount", unread(u));
		for (Addr a : u.addrs) {
			if (a.defaulted) r.put("defaultAddr", addrJson(a));
		}
		return r;
	}

	private JSONObject cpwd(Map<String, String> p, User u) throws JSONException {
		String nw = p.getOrDefault("nwPassWord", "");
		if (!u.md5.equalsIgnoreCase(p.getOrDefault("oldPassWord", ""))) return fail("原密码错误");
		if (nw.isEmpty()) return fail("请输入新密码");
		if (!takeCode(u.phone, "22", p.get("validateCode"))) return fail("验证码错误");
		u.md5 = md5(nw);
		return ok("密码修改成功");
	}

	private JSONObject fpwd(Map<String, String> p) throws JSONException {
		User u = users.get(p.getOrDefault("userName", "").trim());
		String nw = p.getOrDefault("passWord", "");
		if (u == null) return fail("该手机号未注册");
		if (nw.isEmpty()) return fail("请输入新密码");
		if (!takeCode(u.phone, "23", p.get("validateCode"))) return fail("验证码错误");
		u.md5 = md5(nw);
		return ok("密码已重置，请使用新密码登录");
	}

	// ------------------------------------------------------------------ carriers and tracking

	private JSONObject lgcList() throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject l : lgcs.values()) a.put(new JSONObject(l.toString()));
		return ok("获取成功").put("lgcList", a);
	}

	private JSONObject track(Map<String, String> p, User u) throws JSONException {
		String lgcNo = p.getOrDefault("lgcNo", "");
		String no = p.getOrDefault("lgcOrderNo", "").trim();
		if (!lgcs.containsKey(lgcNo)) return fail("请选择快递公司");
		if (no.isEmpty()) return fail("请输入运单号");
		Order o = byWaybill(lgcNo, no);
		if (o == null) return fail("未查询到该运单的物流信息，请核对单号");
		String note = "";
		if (u != null) {
			Hist h = history(u, lgcNo, no);
			if (h == null) {
				h = new Hist();
				h.lgcNo = lgcNo;
				h.lgcOrderNo = no;
				if (u.phone.equals(o.user)) h.note = o.orderNote;
			}
			u.history.remove(h);
			u.history.add(0, h);
			h.time = now();
			note = h.note;
		}
		JSONObject l = lgcs.get(lgcNo);
		return ok("查询成功").put("lgcNo", lgcNo).put("lgcName", l.getString("name")).put("lgcLogo", l.getString("logo"))
				.put("lgcOrderNo", no).put("orderNote", note).put("ischeck", o.signed)
				.put("subscription", u != null && o.subscribers.contains(u.phone)).put("trackList", tracks(o));
	}

	/** The carrier's feed: a new step for the parcel lgcNo/lgcOrderNo, signed when delivered. */
	synchronized boolean carrierUpdate(String lgcNo, String lgcOrderNo, String context, boolean signed) {
		Order o = byWaybill(lgcNo, lgcOrderNo);
		if (o == null) return false;
		o.signed |= signed;
		if (signed && !o.status.equals("4")) o.status = "3";
		change(o, context);
		for (String s : o.subscribers) {
			if (!s.equals(o.user)) message(users.get(s), "运单" + lgcOrderNo + "：" + context, o.orderNo);
		}
		return true;
	}

	// ------------------------------------------------------------------ orders

	private JSONObject orderAdd(Map<String, String> p, User u) throws JSONException {
		String lgcNo = p.getOrDefault("lgcNo", "");
		if (!lgcs.containsKey(lgcNo)) return fail("请选择快递公司");
		if (blank(p, "sendName")) return fail("请输入发件人姓名");
		if (!p.getOrDefault("sendPhone", "").trim().matches("[0-9+\\- ]{5,20}")) return fail("请输入正确的发件人手机号");
		if (blank(p, "sendArea")) return fail("请输入发件人地区");
		if (blank(p, "sendAddr")) return fail("请输入发件人地址");
		Order o = new Order();
		o.orderNo = LocalDateTime.now().format(DAY) + String.format("%06d", ++orderSeq);
		o.user = u.phone;
		o.lgcNo = lgcNo;
		o.status = "1";
		o.createTime = now();
		o.sendArea = p.get("sendArea").trim();
		o.sendAddr = p.get("sendAddr").trim();
		o.sendName = p.get("sendName").trim();
		o.sendPhone = p.get("sendPhone").trim();
		o.revArea = p.getOrDefault("revArea", "");
		o.revAddr = p.getOrDefault("revAddr", "");
		o.revName = p.getOrDefault("revName", "");
		o.revPhone = p.getOrDefault("revPhone", "");
		o.takeDay = p.getOrDefault("takeDay", "");
		o.takeTime = p.getOrDefault("takeTime", "");
		o.orderNote = p.getOrDefault("orderNote", "");
		orders.put(o.orderNo, o);
		String when = ("tomorrow".equals(o.takeDay) ? "明天" : "today".equals(o.takeDay) ? "今天" : o.takeDay)
				+ (o.takeTime.isEmpty() ? "" : " " + o.takeTime);
		change(o, "订单已提交，等待" + lgcs.get(lgcNo).getString("name") + "快递员上门取件"
				+ (when.isEmpty() ? "" : "（" + when + "）"));
		return ok("下单成功").put("orderNo", o.orderNo);
	}

	private List<JSONObject> orderList(User u) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		for (Order o : orders.values()) {
			if (o.user.equals(u.phone)) l.add(0, orderJson(o));
		}
		return l;
	}

	private JSONObject orderInfo(Map<String, String> p, User u) throws JSONException {
		Order o = own(p, u);
		if (o == null) return fail("订单不存在");
		return ok("查询成功").put("orderInfo", orderJson(o)).put("ischeck", o.signed ? "1" : "0")
				.put("subscription", o.subscribers.contains(u.phone) ? "1" : "0").put("trackList", tracks(o));
	}

	private JSONObject orderBand(Map<String, String> p, User u) throws JSONException {
		Order o = own(p, u);
		String no = p.getOrDefault("lgcOrderNo", "").trim();
		if (o == null) return fail("订单不存在");
		if (o.status.equals("4")) return fail("订单已取消，不能绑定运单号");
		if (no.isEmpty()) return fail("请输入运单号");
		Order other = byWaybill(o.lgcNo, no);
		if (other != null && other != o) return fail("该运单号已被其他订单绑定");
		if (!no.equals(o.lgcOrderNo)) {
			o.lgcOrderNo = no;
			if (o.status.equals("1")) o.status = "2";
			change(o, "已绑定" + lgcs.get(o.lgcNo).getString("name") + "运单号：" + no);
		}
		return ok("绑定成功");
	}

	private JSONObject orderNote(Map<String, String> p, User u) throws JSONException {
		String note = p.getOrDefault("orderNote", "");
		if ("H".equals(p.get("orderType"))) {
			Hist h = history(u, p.getOrDefault("lgcNo", ""), p.getOrDefault("lgcOrderNo", "").trim());
			if (h == null) return fail("查询记录不存在");
			h.note = note;
			return ok("备注成功");
		}
		Order o = own(p, u);
		if (o == null) return fail("订单不存在");
		o.orderNote = note;
		change(o, note.isEmpty() ? "订单备注已清除" : "订单备注：" + note);
		return ok("备注成功");
	}

	private JSONObject orderSubscribe(Map<String, String> p, User u) throws JSONException {
		String no = p.getOrDefault("lgcOrderNo", "").trim();
		Order o = p.getOrDefault("orderNo", "").isEmpty() ? byWaybill(p.getOrDefault("lgcNo", ""), no) : own(p, u);
		if (o == null) return fail("订单不存在");
		if ("Y".equalsIgnoreCase(p.get("bind")) && !no.isEmpty() && !p.getOrDefault("orderNo", "").isEmpty()) {
			JSONObject r = orderBand(p, u);
			if (!r.getBoolean("isSuccess")) return r;
		}
		if (o.lgcOrderNo.isEmpty()) return fail("请先绑定运单号");
		if (o.subscribers.add(u.phone)) {
			if (u.phone.equals(o.user)) change(o, "已订阅物流信息，运单状态变化时将通知您");
			else message(u, "已订阅运单" + o.lgcOrderNo + "的物流信息", o.orderNo);
		}
		return ok("订阅成功");
	}

	private JSONObject orderCancel(Map<String, String> p, User u) throws JSONException {
		Order o = own(p, u);
		if (o == null) return fail("订单不存在");
		if (o.status.equals("4")) return fail("订单已取消");
		o.status = "4";
		change(o, "订单已取消");
		return ok("取消成功");
	}

	private List<JSONObject> historyList(User u) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		for (Hist h : u.history) {
			JSONObject lgc = lgcs.get(h.lgcNo);
			Order o = byWaybill(h.lgcNo, h.lgcOrderNo);
			l.add(new JSONObject().put("lgcNo", h.lgcNo).put("lgcName", lgc.getString("name"))
					.put("lgcLogo", lgc.getString("logo")).put("lgcOrderNo", h.lgcOrderNo)
					.put("lastTips", o == null ? "" : lastTips(o)).put("orderTime", h.time).put("orderNote", h.note));
		}
		return l;
	}

	private JSONObject removeHistory(Map<String, String> p, User u) throws JSONException {
		Hist h = history(u, p.getOrDefault("lgcNo", ""), p.getOrDefault("lgcOrderNo", "").trim());
		if (h == null) return fail("查询记录不存在");
		u.history.remove(h);
		return ok("删除成功");
	}

	private Order own(Map<String, String> p, User u) {
		Order o = orders.get(p.getOrDefault("orderNo", ""));
		return o != null && o.user.equals(u.phone) ? o : null;
	}

	private Order byWaybill(String lgcNo, String no) {
		if (no == null || no.isEmpty()) return null;
		for (Order o : orders.values()) {
			if (o.lgcNo.equals(lgcNo) && o.lgcOrderNo.equals(no)) return o;
		}
		return null;
	}

	private static Hist history(User u, String lgcNo, String no) {
		for (Hist h : u.history) {
			if (h.lgcNo.equals(lgcNo) && h.lgcOrderNo.equals(no)) return h;
		}
		return null;
	}

	/** A change to o: a new track step, and a message to its user. */
	private void change(Order o, String context) {
		try {
			o.tracks.add(new JSONObject().put("time", now()).put("context", context));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		message(users.get(o.user), "订单" + o.orderNo + "：" + context, o.orderNo);
	}

	private JSONObject orderJson(Order o) throws JSONException {
		JSONObject l = lgcs.get(o.lgcNo);
		return new JSONObject().put("orderNo", o.orderNo).put("lgcNo", o.lgcNo).put("lgcName", l.getString("name"))
				.put("lgcLogo", l.getString("logo")).put("lgcOrderNo", o.lgcOrderNo).put("status", o.status)
				.put("createTime", o.createTime).put("addr", join(o.sendArea, o.sendAddr)).put("sendName", o.sendName)
				.put("phone", o.sendPhone).put("revName", o.revName).put("revPhone", o.revPhone)
				.put("revAddr", join(o.revArea, o.revAddr)).put("takeDay", o.takeDay).put("takeTime", o.takeTime)
				.put("orderNote", o.orderNote).put("lastTips", lastTips(o));
	}

	private static String lastTips(Order o) {
		return o.tracks.isEmpty() ? "" : o.tracks.get(o.tracks.size() - 1).optString("context");
	}

	private static JSONArray tracks(Order o) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject t : o.tracks) a.put(new JSONObject(t.toString()));
		return a;
	}

	// ------------------------------------------------------------------ messages

	private void message(User u, String content, String data) {
		if (u == null) return;
		Msg m = new Msg();
		m.id = String.valueOf(++msgSeq);
		m.content = content;
		m.data = data;
		m.time = now();
		u.msgs.add(m);
	}

	private static int unread(User u) {
		int n = 0;
		for (Msg m : u.msgs) if (!m.readed) n++;
		return n;
	}

	private List<JSONObject> msgList(User u) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		for (Msg m : u.msgs) {
			l.add(0, new JSONObject().put("id", m.id).put("msgContent", m.content).put("msgData", m.data)
					.put("createTime", m.time).put("readed", m.readed));
		}
		return l;
	}

	private JSONObject msgRead(Map<String, String> p, User u) throws JSONException {
		for (Msg m : u.msgs) {
			if (m.id.equals(p.get("msgId"))) {
				m.readed = true;
				return ok("已读").put("ureadCount", unread(u));
			}
		}
		return fail("消息不存在");
	}

	// ------------------------------------------------------------------ addresses and feedback

	private List<JSONObject> addrList(User u) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		for (Addr a : u.addrs) l.add(addrJson(a));
		return l;
	}

	private static JSONObject addrJson(Addr a) throws JSONException {
		return new JSONObject().put("id", a.id).put("name", a.name).put("phone", a.phone).put("area", a.area)
				.put("addr", a.addr).put("defaulted", a.defaulted);
	}

	private JSONObject addrSave(Map<String, String> p, User u, Addr a) throws JSONException {
		if (blank(p, "name")) return fail("请输入姓名");
		if (blank(p, "phone")) return fail("请输入手机号码");
		if (blank(p, "area")) return fail("请选择所在地区");
		if (blank(p, "addr")) return fail("请输入详细地址");
		boolean added = a == null;
		if (added) {
			a = new Addr();
			a.id = String.valueOf(++addrSeq);
			u.addrs.add(a);
		}
		a.name = p.get("name").trim();
		a.phone = p.get("phone").trim();
		a.area = p.get("area").trim();
		a.addr = p.get("addr").trim();
		a.defaulted = "true".equalsIgnoreCase(p.get("defaulted")) || "1".equals(p.get("defaulted"));
		if (a.defaulted) {
			for (Addr b : u.addrs) b.defaulted = b == a;
		}
		return ok(added ? "添加成功" : "修改成功").put("addrId", a.id);
	}

	private JSONObject addrChange(Map<String, String> p, User u) throws JSONException {
		for (Addr a : u.addrs) {
			if (a.id.equals(p.get("addrId"))) return addrSave(p, u, a);
		}
		return fail("地址不存在");
	}

	private JSONObject addrDel(Map<String, String> p, User u) throws JSONException {
		for (Addr a : u.addrs) {
			if (a.id.equals(p.get("addrId"))) {
				u.addrs.remove(a);
				return ok("删除成功");
			}
		}
		return fail("地址不存在");
	}

	private JSONObject feedbackAdd(Map<String, String> p, String phone) throws JSONException {
		if (blank(p, "info")) return fail("请输入反馈内容");
		feedback.add(new JSONObject().put("name", p.getOrDefault("name", "")).put("phone", p.getOrDefault("phone", ""))
				.put("info", p.get("info")).put("user", phone == null ? "" : phone).put("time", now()));
		return ok("提交成功");
	}

	// ------------------------------------------------------------------ helpers

	/** One page of all (pageNo from 1, pageSize default 10) with totalCount and isLastPage. */
	private static JSONObject page(Map<String, String> p, List<JSONObject> all, String key) throws JSONException {
		int size = Math.max(1, number(p.get("pageSize"), 10));
		int no = Math.max(1, number(p.get("pageNo"), 1));
		long from = (long) (no - 1) * size;
		JSONArray a = new JSONArray();
		for (long i = from; i < Math.min(all.size(), from + size); i++) a.put(all.get((int) i));
		return ok("查询成功").put("totalCount", all.size()).put("pageNo", no).put("pageSize", size)
				.put("isLastPage", from + size >= all.size()).put(key, a);
	}

	private static int number(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	private static boolean blank(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null || v.trim().isEmpty();
	}

	private static String join(String a, String b) {
		return (a == null ? "" : a.trim()) + (a != null && !a.trim().isEmpty() && b != null && !b.trim().isEmpty() ? " " : "")
				+ (b == null ? "" : b.trim());
	}

	static JSONObject ok(String msg) throws JSONException {
		return new JSONObject().put("isSuccess", true).put("respMsg", msg);
	}

	static JSONObject fail(String msg) throws JSONException {
		return new JSONObject().put("isSuccess", false).put("respMsg", msg);
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}

	private String hex(int n) {
		StringBuilder sb = new StringBuilder();
		while (sb.length() < n) sb.append(Integer.toHexString(random.nextInt(16)));
		return sb.toString();
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
