/*
 * Keeps the user's contact roster in step with a remote service over HTTPS POST, storing results
 * both in the roster tables reached through DBManager and in the in-memory cache held by
 * KernerHouse. Background workers started by getRouster and updateContanct call the fetch methods
 * in a fixed order: friends first, then subscription groups, then avatar downloads. Each fetch
 * parses a "groups" JSON reply into StudyGroup and StudyRouster objects and queues the new
 * contacts in KernerHouse's update list, which updateRousterImg later drains. Progress reaches
 * listeners as IRosterEvent posts on EventBus: 0 before the local load, 1 once the groups are
 * ready and 2 once the avatars are done. The remaining public methods send profile edits or run
 * searches on the caller's thread.
 */
package com.mx.torvazo.kernel;

import android.app.Service;
import android.util.Log;

import com.campus.conmon.PreferencesUtils;
import com.mx.torvazo.Interceptor.IRosterEvent;
import com.mx.torvazo.StudyApplication;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.http.HttpBase;
import com.mx.torvazo.http.HttpResponseResult;
import com.mx.torvazo.model.StudyGroup;
import com.mx.torvazo.model.StudyRouster;
import com.mx.torvazo.model.StudySetting;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.utils.ImageTools;
import com.mx.torvazo.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RousterAbility {
	private static RousterAbility instance;
	/**
	 * Context for preferences, string resources and database access; every request and every DB
	 * call goes through it.
	 */
	private Service mService;
	/**
	 * Each worker sets this flag when it starts and clears it on every exit path, and the starting
	 * methods check it before calling start(). A new worker therefore starts only when no earlier
	 * worker has marked itself as running.
	 */
	private boolean bIsRuning;
	private long mTimeLong = 0;
	private String rousterVer = "";
	/**
	 * Holds the most recently built worker, and is reassigned even when the new thread is not
	 * started.
	 */
	private Thread mLoginThread;

	/**
	 * Starts the first roster load as soon as the object exists, so building one from a Service
	 * already begins network or DB work in the background.
	 */
	public RousterAbility(Service service) {
		this.mService = service;
		getRouster();
	}

	/**
	 * Skips all work if KernerHouse reports the roster as loaded. Otherwise it always loads from
	 * the DB first. If that yields no own-user record, it falls back to the network path. Only the
	 * local branch calls setLoadRouster(true).
	 */
	public void getRouster() {
		mLoginThread = new Thread(new Runnable() {

			@Override
			public void run() {
				bIsRuning = true;
				Log.i("1--------------------------------------------", "进入加载通讯录");
				if (KernerHouse.instance().bIsLoadRouster()) {
					bIsRuning = false;
					return;
				}
				// 加载联系人组及头像
				EventBus.getDefault().post(new IRosterEvent(0));
				KernerHouse.instance().loadRousterFromDb(mService);
				if (KernerHouse.instance().getMyInfo(mService) == null) {
					Log.i("2--------------------------------------------",
							"请求网络数据库通讯录");
					// Friends come first because getRousterFromeFromJsion clears the whole roster
					// store and cache. Running getGroupContact afterwards lets its "psub" group
					// survive.
					getMyRouster();
					getGroupContact();
					// 输出联系人组
					EventBus.getDefault().post(new IRosterEvent(1));
					// Downloads avatars for every contact the two fetches queued, then event 2
					// tells listeners the images are in place.
					updateRousterImg();
					EventBus.getDefault().post(new IRosterEvent(2));
					bIsRuning = false;
				} else {
					Log.i("3--------------------------------------------",
							"进入加载本地通讯录");
					// 输出联系人组
					EventBus.getDefault().post(new IRosterEvent(1));
					KernerHouse.instance().setLoadRouster(true);
					EventBus.getDefault().post(new IRosterEvent(2));
					bIsRuning = false;
				}
			}

		});
		if (!bIsRuning) {
			mLoginThread.start();
		}
	}

	/**
	 * Refreshes from the network on a worker. A type of 0 re-fetches only the subscription group;
	 * any other value also re-fetches the friend list. Returns true only when a worker was
	 * started, so false means one was already marked as running.
	 */
	public boolean updateContanct(final int type) {
		mTimeLong = System.currentTimeMillis();
		mLoginThread = new Thread(new Runnable() {
			@Override
			public void run() {
				bIsRuning = true;
				// With no network the worker exits before clearing anything and posts no events.
				if (!StudyApplication.mIsNetConnect) {
					bIsRuning = false;
					return;
				}
				// Empties the pending-avatar queue so that only contacts from this refresh get
				// their images downloaded.
				KernerHouse.instance().getUpdateList().clear();
				if (type == 0) {
					getGroupContact();
				} else {
					getMyRouster();
					getGroupContact();
				}
				EventBus.getDefault().post(new IRosterEvent(1));
				updateRousterImg();
				EventBus.getDefault().post(new IRosterEvent(2));
				bIsRuning = false;
			}
		});
		boolean bResult = false;
		if (!bIsRuning) {
			mLoginThread.start();
			bResult = true;
		}
		return bResult;
	}

	/**
	 * Posts the stored roster version with the token and account name. If the server answers 200
	 * with the same non-empty "ver" (for example both "12"), it returns false and the local roster
	 * stays as it is. Any other 200 reply rebuilds the friend data and returns true. A null
	 * result, a non-200 status or any exception gives false.
	 */
	public boolean getMyRouster() {
		try {
			HttpBase HttpBase = new HttpBase(mService);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// 设置HTTP请求参数

			String tokenString = PreferencesUtils.getSharePreStr(mService,
					"EncodeStr");
			params.add(new BasicNameValuePair("token", tokenString));

			StudySetting mySetting = DBManager.Instance(mService)
					.getMySettingDb().queryIsLocalDb();
			// A missing or empty stored version is sent as an empty "ver". An empty reply version
			// then never counts as unchanged.
			String ver = mySetting.getRousterVer();
			String myName = com.mx.torvazo.utils.PreferencesUtils
					.getSharePreStr(mService, "account_username").trim();
			params.add(new BasicNameValuePair("jid", myName));
			if (ver == null || ver.length() == 0) {
				params.add(new BasicNameValuePair("ver", ""));
			} else {
				params.add(new BasicNameValuePair("ver", ver));
			}

			String HTTP_ADD = "https://roster.example/user_friends_ngt.action";
			HttpResponseResult result = HttpBase.HttpPost(HTTP_ADD, params);
			String strReslut = "";
			if (result != null) {
				int icode = result.getStatusCode();
				if (icode == 200) {
					strReslut = result.getReturnStr();
					JSONObject jsonObject = new JSONObject(strReslut);
					String rousterVer = Utils.isNull(jsonObject, "ver");
					if (rousterVer.equals(ver) && rousterVer.length() != 0)
						return false;
					getRousterFromeFromJsion(strReslut);
					// Writes back the settings row read above after the roster has been rebuilt.
					DBManager.Instance(mService).getMySettingDb()
							.updateMySetting(mySetting);
					return true;
				}
			}
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * A reply with an empty "groups" array leaves the store untouched. A non-empty one first wipes
	 * every roster table row and the whole cache, not just the friend group. An entry named
	 * "personal" becomes the "wdhy" group with the localized friends label. Other entries keep
	 * their "code" as the id.
	 */
	private void getRousterFromeFromJsion(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = jsonObject.getJSONArray("groups");

			if (jsonArray.length() == 0) {
				return;
			}
			DBManager.Instance(mService).getRousterDb().deleteAll();
			KernerHouse.instance().clearAll();

			DBManager.Instance(mService).getRousterDb()
					.deleteAllRouster("wdhy");
			KernerHouse.instance().clearDataByGroupId("wdhy");
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject curPublicObj = jsonArray.getJSONObject(i);

				StudyGroup g = new StudyGroup();
				if ("personal".equals(Utils.isNull(curPublicObj, "name"))) {
					g.setId("wdhy");
					g.setName(mService.getString(R.string.my_friends));
				} else {
					g.setId(Utils.isNull(curPublicObj, "code"));
					g.setName(Utils.isNull(curPublicObj, "name"));
				}
				// Deleting the group before inserting it avoids a second row when two reply
				// entries map to the same id.
				DBManager.Instance(mService).getRousterDb().deleteGroup(g.getId());
				DBManager.Instance(mService).getRousterDb().insertGroup(g);
				KernerHouse.instance().addRousterGroup(g);
				// 获取组下人员信息
				JSONArray listArray = curPublicObj.getJSONArray("list");
				for (int j = 0; j < listArray.length(); j++) {
					StudyRouster r = new StudyRouster();
					r.setGroupId(g.getId());
					// Type 1 marks contacts from this friend reply. The subscription path uses 0
					// and the public path uses 2.
					r.setType(1);
					setRousterJsonData(r, listArray.getJSONObject(j));
					g.addRouster(r);

					// Queues the contact for updateRousterImg. The same object is added to the
					// group and to the queue.
					KernerHouse.instance().getUpdateList().add(r);
				}
				DBManager.Instance(mService).getRousterDb()
						.insertRousterLis(g.getRousterList());
			}

		} catch (Exception e) {
			e.getMessage();
		}

	}

	/**
	 * Fetches the subscription group ("type" 0) with the same token and account parameters as the
	 * friend fetch. Returns true only when a 200 reply parses and its rebuild is started. A null
	 * result, a non-200 status or a parse failure gives false.
	 */
	public boolean getGroupContact() {
		boolean bResult = false;
		try {
			HttpBase HttpBase = new HttpBase(mService);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// 设置HTTP请求参数

			String tokenString = PreferencesUtils.getSharePreStr(mService,
					"EncodeStr");
			params.add(new BasicNameValuePair("token", tokenString));

			String myName = com.mx.torvazo.utils.PreferencesUtils
					.getSharePreStr(mService, "account_username").trim();
			params.add(new BasicNameValuePair("jid", myName));
			params.add(new BasicNameValuePair("type", "0"));
			String ver = "";
			params.add(new BasicNameValuePair("ver", ver));

			String HTTP_ADD = "https://roster.example/get_new_pubsub.action";
			HttpResponseResult result = HttpBase.HttpPost(HTTP_ADD, params);
			String strReslut = "";
			if (result != null) {
				int icode = result.getStatusCode();
				if (icode == 200) {
					strReslut = result.getReturnStr();
					try {
						JSONObject jsonObject = new JSONObject(strReslut);
						String rousterVer = Utils.isNull(jsonObject, "ver");
						if (rousterVer.equals(ver) && rousterVer.length() != 0)
							return false;
						getGroupFromeFromJsion(strReslut);
						bResult = true;
					} catch (Exception e) {

					}
				}
			}
		} catch (Exception e) {
		}

		return bResult;
	}

	/**
	 * Merges every contact from every entry of the reply into one "psub" group named with the
	 * localized notify label. Only "psub" rows and cache entries are cleared first, so the friend
	 * group stays. An empty "groups" array changes nothing.
	 */
	private void getGroupFromeFromJsion(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = jsonObject.getJSONArray("groups");

			if (jsonArray.length() == 0) {
				return;
			}
			DBManager.Instance(mService).getRousterDb()
					.deleteAllRouster("psub");
			KernerHouse.instance().clearDataByGroupId("psub");
			StudyGroup g = new StudyGroup();
			g.setId("psub");
			g.setName(mService.getString(R.string.notify_number));
			DBManager.Instance(mService).getRousterDb().insertGroup(g);
			KernerHouse.instance().addRousterGroup(g);
			for (int i = 0; i < jsonArray.length(); i++) {
				// 获取组下人员信息
				JSONObject curPublicObj = jsonArray.getJSONObject(i);
				JSONArray listArray = curPublicObj.getJSONArray("list");
				for (int j = 0; j < listArray.length(); j++) {
					StudyRouster r = new StudyRouster();
					r.setGroupId(g.getId());
					// Type 0 tags these as subscription contacts.
					r.setType(0);
					setRousterJsonData(r, listArray.getJSONObject(j));
					g.addRouster(r);

					KernerHouse.instance().getUpdateList().add(r);
				}
				DBManager.Instance(mService).getRousterDb()
						.insertRousterLis(g.getRousterList());
			}

		} catch (Exception e) {
			e.getMessage();
		}

	}

	/**
	 * Posts the token and account name to the public roster endpoint, and on a 200 reply hands the
	 * body to getPublicContactFromJsion. All failures are swallowed, so callers get no signal of
	 * success.
	 */
	public void getPublicContact() {
		try {
			HttpBase HttpBase = new HttpBase(mService);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// 设置HTTP请求参数

			String tokenString = PreferencesUtils.getSharePreStr(mService,
					"EncodeStr");
			params.add(new BasicNameValuePair("token", tokenString));

			String myName = com.mx.torvazo.utils.PreferencesUtils
					.getSharePreStr(mService, "account_username").trim();
			params.add(new BasicNameValuePair("jid", myName));
			String ver = "";
			List<StudyGroup> list = KernerHouse.instance().getRousterGroup();
			for (int i = 0; i < list.size(); i++) {
				String gid = list.get(i).getId();
				if (!gid.equals("psub")
						&& !gid.equals("wdhy")) {

					if (list.get(i).getVer().length() > 0) {
						ver = ver + list.get(i).getVer() + ",";
					}
				}
			}

			params.add(new BasicNameValuePair("ver", ""));

			String HTTP_ADD = "https://roster.example/get_public_roster.action";
			HttpResponseResult result = HttpBase.HttpPost(HTTP_ADD, params);
			String strReslut = "";
			if (result != null) {
				int icode = result.getStatusCode();
				if (icode == 200) {
					strReslut = result.getReturnStr();
					getPublicContactFromJsion(strReslut);
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Rebuilds the public groups, wiping the whole roster store and cache first whenever the reply
	 * has at least one group. Entries whose "type" is "2" are skipped. Each group's id is its
	 * "code", and its "ver" is kept on the group.
	 */
	private void getPublicContactFromJsion(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = jsonObject.getJSONArray("groups");

			if (jsonArray.length() == 0) {
				return;
			}
			DBManager.Instance(mService).getRousterDb().deleteAll();
			KernerHouse.instance().clearAll();

			for (int i = 0; i < jsonArray.length(); i++) {
				String groupName = com.mx.torvazo.utils.PreferencesUtils.isNull(
						jsonArray.getJSONObject(i), "name");
				String code = com.mx.torvazo.utils.PreferencesUtils.isNull(
						jsonArray.getJSONObject(i), "code");
				String ver = com.mx.torvazo.utils.PreferencesUtils.isNull(
						jsonArray.getJSONObject(i), "ver");
				String type = com.mx.torvazo.utils.PreferencesUtils.isNull(
						jsonArray.getJSONObject(i), "type");
				Log.i("getPublicContactFromJsion", groupName);
				Log.i("getPublicContactFromJsion", code);
				if (type.equals("2")) {
					continue;
				}
				StudyGroup g = KernerHouse.instance().findRousterGroup(code);
				if (g == null) {
					g = new StudyGroup();
				}
				g.setId(code);
				g.setCode(code);
				g.setVer(ver);
				g.setName(groupName);

				// 获取组下人员信息
				JSONArray listArray = jsonArray.getJSONObject(i).getJSONArray(
						"list");
				// The group row is stored even when it has no members. Only groups with at least
				// one member go into the cache and get their member rows written.
				DBManager.Instance(mService).getRousterDb().insertGroup(g);
				for (int j = 0; j < listArray.length(); j++) {
					StudyRouster r = new StudyRouster();
					r.setGroupId(g.getId());
					// Type 2 tags contacts from the public roster.
					r.setType(2);
					setRousterJsonData(r, listArray.getJSONObject(j));
					g.addRouster(r);

					KernerHouse.instance().getUpdateList().add(r);
				}
				if (g.getRousterList().size() > 0) {
					KernerHouse.instance().addRousterGroup(g);
					DBManager.Instance(mService).getRousterDb()
							.insertRousterLis(g.getRousterList());
				}

			}

		} catch (Exception e) {
			e.getMessage();
		}

	}

	/**
	 * Copies the profile fields from one JSON member into a StudyRouster, leaving its group id and
	 * type to the caller. The "level" value is parsed only when non-empty. A non-numeric level
	 * throws NumberFormatException, which leaves this method unhandled.
	 */
	private void setRousterJsonData(StudyRouster r, JSONObject jsonObject) {
		r.setJid(com.mx.torvazo.utils.PreferencesUtils.isNull(jsonObject, "jid"));
		r.setNickName(com.mx.torvazo.utils.PreferencesUtils.isNull(jsonObject,
				"nickname"));
		r.setHeadUrl(com.mx.torvazo.utils.PreferencesUtils.isNull(jsonObject,
				"himg"));
		r.setSex(com.mx.torvazo.utils.PreferencesUtils.isNull(jsonObject, "sex"));
		r.setBDAY(com.mx.torvazo.utils.PreferencesUtils.isNull(jsonObject, "bday"));
		r.setLocal(com.mx.torvazo.utils.PreferencesUtils.isNull(jsonObject,
				"local"));
		r.setSignature(com.mx.torvazo.utils.PreferencesUtils.isNull(jsonObject,
				"signature"));
		r.setNote(com.mx.torvazo.utils.PreferencesUtils.isNull(jsonObject, "note"));
		r.setPhone(com.mx.torvazo.utils.PreferencesUtils
				.isNull(jsonObject, "phone"));
		r.setROLE(com.mx.torvazo.utils.PreferencesUtils.isNull(jsonObject, "role"));
		r.setORGNAME(com.mx.torvazo.utils.PreferencesUtils.isNull(jsonObject,
				"orgname"));
		r.setPublic_Type(com.mx.torvazo.utils.PreferencesUtils.isNull(jsonObject,
				"bday"));
		String level = com.mx.torvazo.utils.PreferencesUtils.isNull(jsonObject,
				"level");
		if (level.length() > 0) {
			r.setLevel(Integer.valueOf(level));
		}
	}

	/**
	 * Drains the update queue. It takes the size once, downloads each contact's non-empty head URL
	 * and sets the bytes on both the queued object and the cached copy found by group id and jid.
	 * A failure for one contact, including a missing cached copy, is printed and skipped. One
	 * batch DB update follows, and the queue is cleared.
	 */
	public void updateRousterImg() {
		try {
			int size = KernerHouse.instance().getUpdateList().size();
			for (int i = 0; i < size; i++) {
				StudyRouster r = KernerHouse.instance().getUpdateList().get(i);
				String HIMG = r.getHeadUrl();
				if (HIMG == null || HIMG.length() <= 0) {
					continue;
				}

				byte[] byImage;
				try {
					byImage = ImageTools.getImage(HIMG);
					r.setHeadImage(byImage);
					StudyRouster temp = KernerHouse.instance().findRousterById(
							r.getGroupId(), r.getJid());
					temp.setHeadImage(byImage);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// Skips the DB write when nothing was queued. The whole queue, including contacts
			// without images, is written in one call.
			if (size > 0) {
				DBManager
						.Instance(mService)
						.getRousterDb()
						.updateRousterList(
								KernerHouse.instance().getUpdateList());
			}
			KernerHouse.instance().getUpdateList().clear();

		} catch (Exception e) {
		}
	}

	/**
	 * Sends a profile edit for r on the calling thread. An empty nickname or signature is sent as
	 * one or two spaces, so both fields always go out. Other fields are sent only when non-empty.
	 * The birthday is sent under "age".
	 */
	public boolean updateRouster(StudyRouster r, String areaid) {

		List<NameValuePair> serverparams = new ArrayList<NameValuePair>();
		String tokenString = PreferencesUtils.getSharePreStr(mService,
				"EncodeStr");
		BasicNameValuePair paramToken = new BasicNameValuePair("token",
				tokenString);
		String usercode = r.getJid();
		BasicNameValuePair paramJid = new BasicNameValuePair("jid", usercode);

		serverparams.add(paramToken);
		serverparams.add(paramJid);

		if (r.getHeadUrl() != null && r.getHeadUrl().length() > 0) {
			serverparams.add(new BasicNameValuePair("himg", r.getHeadUrl()));
		}

		if (r.getNickName() != null && r.getNickName().length() > 0) {
			serverparams.add(new BasicNameValuePair("nickname", r.getNickName()));
		} else {
			serverparams.add(new BasicNameValuePair("nickname", " "));
		}

		if (r.getSignature() != null && r.getSignature().length() > 0) {
			serverparams.add(new BasicNameValuePair("signature", r
					.getSignature()));
		} else {
			serverparams.add(new BasicNameValuePair("signature", "  "));
		}

		if (r.getSex() != null && r.getSex().length() > 0) {
			serverparams.add(new BasicNameValuePair("sex", r.getSex()));
		}

		if (r.getBDAY() != null && r.getBDAY().length() > 0) {
			serverparams.add(new BasicNameValuePair("age", r.getBDAY()));
		}

		// The areaid argument is sent only when r already has a non-empty local value.
		if (r.getLocal() != null && r.getLocal().length() > 0) {
			serverparams.add(new BasicNameValuePair("areaid", areaid));
		}

		String cardurl = r.getIdCardImgUrl();
		if (cardurl != null && cardurl.length() > 0) {
			serverparams.add(new BasicNameValuePair("idcard_pic", cardurl));
		}

		String certurl = r.getZigezhengImgUrl();
		if (certurl != null && certurl.length() > 0) {
			serverparams.add(new BasicNameValuePair("cert_pic", certurl));
		}

		HttpBase connReg = new HttpBase(mService);
		HttpResponseResult result = connReg.HttpPost("https://roster.example/modify_userinfo.action",
				serverparams);
		// A null result or a non-200 status fails without touching local data.
		if (result == null) {
			return false;
		}
		int code = result.getStatusCode();
		if (code != 200) {
			return false;
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result.getReturnStr());
				String suc1 = com.mx.torvazo.utils.PreferencesUtils.isNull(
						jsonObject, "ret");
				// Only an explicit "ret" of "false" counts as rejection. A body that is not JSON
				// is printed and then treated as success.
				if (suc1.equals("false")) {
					return false;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// Stores the uploaded image URLs in preferences as "jid;url", for example "u1;a.jpg".
			String idcardurl = r.getIdCardImgUrl();
			if (idcardurl != null && idcardurl.length() > 0) {
				com.mx.torvazo.utils.PreferencesUtils.putSharePre(mService,
						"idcard_imgurl", usercode + ";"
								+ idcardurl);
			}

			String zgzurl = r.getZigezhengImgUrl();
			if (zgzurl != null && zgzurl.length() > 0) {
				com.mx.torvazo.utils.PreferencesUtils.putSharePre(mService,
						"zgz_imgurl", usercode + ";" + zgzurl);
			}

			// The DB row gets every field of r. The cached copy gets only the head image and
			// signature, and findRousterById must find it or a NullPointerException escapes.
			DBManager.Instance(mService).getRousterDb().updateRouster(r);
			StudyRouster temp = KernerHouse.instance().findRousterById(
					r.getGroupId(), r.getJid());
			temp.setHeadImage(r.getHeadImage());
			temp.setSignature(r.getSignature());
			EventBus.getDefault().post(new IRosterEvent(2));
			return true;
		}
	}

	/**
	 * Like updateRouster, but sends only the head URL and signature, each only when non-empty. On
	 * a 200 reply not marked "ret" false, it updates the DB row and posts event 2; it leaves the
	 * cached copy alone.
	 */
	public boolean updatePubsubInfo(StudyRouster r) {

		List<NameValuePair> serverparams = new ArrayList<NameValuePair>();
		String tokenString = PreferencesUtils.getSharePreStr(mService,
				"EncodeStr");
		BasicNameValuePair paramToken = new BasicNameValuePair("token",
				tokenString);
		BasicNameValuePair paramJid = new BasicNameValuePair("jid", r.getJid());

		serverparams.add(paramToken);
		serverparams.add(paramJid);
		if (r.getHeadUrl() != null && r.getHeadUrl().length() > 0) {
			serverparams.add(new BasicNameValuePair("himg", r.getHeadUrl()));
		}
		if (r.getSignature() != null && r.getSignature().length() > 0) {
			serverparams.add(new BasicNameValuePair("signature", r
					.getSignature()));
		}

		HttpBase connReg = new HttpBase(mService);
		HttpResponseResult result = connReg.HttpPost("https://roster.example/modify_pubsubinfo.action",
				serverparams);
		boolean retuen = false;
		if (result != null) {
			int code = result.getStatusCode();
			if (code == 200) {
				try {
					JSONObject jsonObject = new JSONObject(
							result.getReturnStr());
					String suc1 = com.mx.torvazo.utils.PreferencesUtils.isNull(jsonObject, "ret");
					if (suc1.equals("false")) {
						return retuen;
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				DBManager.Instance(mService).getRousterDb()
						.updateRouster(r);
				EventBus.getDefault().post(new IRosterEvent(2));
				retuen = true;
			}
		}
		return retuen;
	}

	/**
	 * Searches users by jid, asking for page 1 with up to 100 results. Found users are appended to
	 * the caller's list without group id or type. The status code is not checked, so any non-null
	 * reply is parsed.
	 */
	public int searchRouster(String jid, List<StudyRouster> list) {
		List<NameValuePair> serverparams = new ArrayList<NameValuePair>();
		String tokenString = PreferencesUtils.getSharePreStr(mService,
				"EncodeStr");
		BasicNameValuePair paramToken = new BasicNameValuePair("token",
				tokenString);
		BasicNameValuePair paramJid = new BasicNameValuePair("jid", jid);
		BasicNameValuePair page = new BasicNameValuePair("page", "1");
		BasicNameValuePair count = new BasicNameValuePair("count", "100");
		serverparams.add(paramToken);
		serverparams.add(paramJid);
		serverparams.add(page);
		serverparams.add(count);
		HttpBase connReg = new HttpBase(mService);

		HttpResponseResult result = connReg.HttpPost("https://roster.example/search_user.action",
				serverparams);
		if (result == null) {
			// A null result returns 0. An explicit "ret" of "false" also returns 0, even if the
			// list already held entries.
			return 0;
		}
		try {
			JSONObject jsonObject = new JSONObject(result.getReturnStr());
			String suc1 = com.mx.torvazo.utils.PreferencesUtils.isNull(jsonObject,
					"ret");
			if (suc1.equals("false")) {
				return 0;
			}
			JSONArray listArray = jsonObject.getJSONArray("list");
			for (int j = 0; j < listArray.length(); j++) {
				StudyRouster r = new StudyRouster();
				setRousterJsonData(r, listArray.getJSONObject(j));
				list.add(r);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns the size of the whole list, so entries the caller passed in are counted too. A
		// JSONException mid-loop returns the count reached so far.
		return list.size();
	}

	/**
	 * Same pattern as searchRouster, but asks the pubsub member endpoint for page 1 with up to 200
	 * results, and reads them from a "lists" array.
	 */
	public int getPubsubList(String jid, List<StudyRouster> list) {
		List<NameValuePair> serverparams = new ArrayList<NameValuePair>();
		String tokenString = PreferencesUtils.getSharePreStr(mService,
				"EncodeStr");
		BasicNameValuePair paramToken = new BasicNameValuePair("token",
				tokenString);
		BasicNameValuePair paramJid = new BasicNameValuePair("jid", jid);
		BasicNameValuePair page = new BasicNameValuePair("pageIndex", "1");
		BasicNameValuePair count = new BasicNameValuePair("pageSize", "200");
		serverparams.add(paramToken);
		serverparams.add(paramJid);
		serverparams.add(page);
		serverparams.add(count);
		HttpBase connReg = new HttpBase(mService);

		HttpResponseResult result = connReg.HttpPost("https://roster.example/get_new_pubsub_member.action",
				serverparams);
		if (result == null) {
			return 0;
		}
		try {
			JSONObject jsonObject = new JSONObject(result.getReturnStr());
			String ret = com.mx.torvazo.utils.PreferencesUtils.isNull(jsonObject,
					"ret");
			if (ret.equals("false")) {
				return 0;
			}
			JSONArray listArray = jsonObject.getJSONArray("lists");
			for (int j = 0; j < listArray.length(); j++) {
				StudyRouster r = new StudyRouster();
				setRousterJsonData(r, listArray.getJSONObject(j));
				list.add(r);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list.size();
	}

	/**
	 * Asks the same endpoint as getGroupContact but only fills the caller's list from the first
	 * group. It never touches the DB, the cache or the update queue. Returns true once that list
	 * is read. An empty "groups" array makes getJSONObject(0) throw, which gives false.
	 */
	public Boolean getPubSubMember(List<StudyRouster> ls) {
		Boolean bResult = false;
		try {
			HttpBase HttpBase = new HttpBase(mService);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// 设置HTTP请求参数

			String tokenString = PreferencesUtils.getSharePreStr(mService,
					"EncodeStr");
			params.add(new BasicNameValuePair("token", tokenString));

			String myName = com.mx.torvazo.utils.PreferencesUtils
					.getSharePreStr(mService, "account_username").trim();
			params.add(new BasicNameValuePair("jid", myName));
			params.add(new BasicNameValuePair("type", "0"));
			String ver = "";
			params.add(new BasicNameValuePair("ver", ver));

			String HTTP_ADD = "https://roster.example/get_new_pubsub.action";
			HttpResponseResult result = HttpBase.HttpPost(HTTP_ADD, params);
			String strReslut = "";
			if (result != null) {
				int icode = result.getStatusCode();
				if (icode == 200) {
					strReslut = result.getReturnStr();
					try {
						JSONObject jsonObject = new JSONObject(
								result.getReturnStr());
						String suc1 = com.mx.torvazo.utils.PreferencesUtils
								.isNull(jsonObject, "ret");
						if (suc1.equals("false")) {
							return bResult;
						}
						JSONArray jsonArray = jsonObject.getJSONArray("groups");
						JSONArray listArray = jsonArray.getJSONObject(0)
								.getJSONArray("list");
						for (int j = 0; j < listArray.length(); j++) {
							StudyRouster r = new StudyRouster();
							setRousterJsonData(r, listArray.getJSONObject(j));
							ls.add(r);
						}
						bResult = true;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
		} catch (Throwable e) {
		}

		return bResult;
	}
}
