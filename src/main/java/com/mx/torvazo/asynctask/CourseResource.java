/*
 * Four static helpers post form requests to course-related web services through the xUtils
 * HttpUtils client and report back through an AsyEvent: onStart before the request, then later
 * onFailure with a user-facing message or onSuccess with the parsed result. Each request carries
 * the user code and token read from shared preferences under "USER_NAME" and "EncodeStr". The book
 * list and course state replies signal success with a "ret" flag, while the chapter and resource
 * replies use a "result" field equal to "0". The returned HttpHandler lets the caller cancel the
 * request. Only getCourseBooks accepts a null event; the other three call it without a check.
 */
package com.mx.torvazo.asynctask;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mx.torvazo.Interceptor.AsyEvent;
import com.mx.torvazo.model.CourseBookChapterModel;
import com.mx.torvazo.model.CourseBookModel;
import com.mx.torvazo.model.CourseStateModel;
import com.mx.torvazo.model.ResourceItem;
import com.mx.torvazo.utils.PreferencesUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseResource {

	/**
	 * 获取课程书籍
	 */
	public static HttpHandler<String> getCourseBooks(final Context context,
			String type, final AsyEvent event) {

		// The null checks throughout this method let a caller pass no event when it only wants the
		// handler.
		if (event != null) {
			event.onStart();
		}

		String userCode = PreferencesUtils.getSharePreStr(context, "USER_NAME");
		String token = PreferencesUtils.getSharePreStr(context, "EncodeStr");

		String url = "https://api.example/get_userbooks.action";

		RequestParams params = new RequestParams();
		params.addBodyParameter("type", type); 
		params.addBodyParameter("jid", userCode);
		params.addBodyParameter("token", token);
		HttpUtils http = new HttpUtils();
		// send returns at once with the handler, and the callbacks below run later when the
		// request finishes.
		return http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception,
							String message) {
						if (event != null) {
							event.onFailure("请求失败，请检查您的网络设置");
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A null response and an empty body both count as a server failure, not as
						// a parse error.
						if (responseInfo == null) {
							if (event != null) {
								event.onFailure("访问服务器失败");
							}
						} else {
							String result = responseInfo.result;
							if (TextUtils.isEmpty(result)) {
								if (event != null) {
									event.onFailure("访问服务器失败");
								}
							} else {
								try {
									JSONObject resultObject = new JSONObject(
											result);
									// getBoolean accepts a JSON boolean or the strings
									// "true"/"false"; a missing or other value throws
									// JSONException and ends in the parse-error branch.
									boolean ret = resultObject
											.getBoolean("ret");
									if (ret) {
										JSONArray dataArray = resultObject
												.getJSONArray("data");
										List<CourseBookModel> dataList = new ArrayList<CourseBookModel>();
										for (int i = 0; i < dataArray.length(); i++) {
											CourseBookModel model = new CourseBookModel();
											JSONObject dataObject = dataArray
													.getJSONObject(i);
											// Each of the twenty-one attributes is read through
											// the same helper, under the JSON key that matches its
											// setter.
											model.setCode(PreferencesUtils.isNull(dataObject, "code"));
											model.setFullname(PreferencesUtils.isNull(dataObject, "fullname"));
											model.setName(PreferencesUtils.isNull(dataObject, "name"));
											model.setGrade(PreferencesUtils.isNull(dataObject, "grade"));
											model.setGradename(PreferencesUtils.isNull(dataObject, "gradename"));
											model.setTeam(PreferencesUtils.isNull(dataObject, "team"));
											model.setTeamname(PreferencesUtils.isNull(dataObject, "teamname"));
											model.setCourse(PreferencesUtils.isNull(dataObject, "course"));
											model.setCoursename(PreferencesUtils.isNull(dataObject, "coursename"));
											model.setVersion(PreferencesUtils.isNull(dataObject, "version"));
											model.setVersionname(PreferencesUtils.isNull(dataObject, "versionname"));
											model.setRequired(PreferencesUtils.isNull(dataObject, "required"));
											model.setRequiredname(PreferencesUtils.isNull(dataObject, "requiredname"));
											model.setJianpin(PreferencesUtils.isNull(dataObject, "jianpin"));
											model.setSpelling(PreferencesUtils.isNull(dataObject, "spelling"));
											model.setHeadphoto(PreferencesUtils.isNull(dataObject, "headphoto"));
											model.setType(PreferencesUtils.isNull(dataObject, "type"));
											model.setOrgid(PreferencesUtils.isNull(dataObject, "orgid"));
											model.setCreatetime(PreferencesUtils.isNull(dataObject, "createtime"));
											model.setRemark(PreferencesUtils.isNull(dataObject, "remark"));
											model.setAuthor(PreferencesUtils.isNull(dataObject, "author"));
											dataList.add(model);
										}
										if (event != null) {
											// The list keeps the server's order, and an empty
											// "data" array still succeeds with an empty list.
											event.onSuccess(dataList);
										}
									} else {
										if (event != null) {
											event.onFailure("访问服务器失败");
										}
									}
								} catch (JSONException e) {
									if (event != null) {
										event.onFailure("数据解析出错");
									}
									e.printStackTrace();
								}
							}
						}
					}
				});
	}
	
	/**
	 * 获取课程章节或者知识点数据
	 */
	public static HttpHandler<String> getBookChapterOrKnowledgeResDatas(final Context context, int page, int type, CourseBookModel model, 
			final String classifyId, String texttype, final AsyEvent event){
		// handler stays null when building the request throws, so callers must accept a null
		// return.
		HttpHandler<String> handler = null;
		try{
			event.onStart();
			
			JSONObject jsonObject = new JSONObject();
			// classifyId must not be null; an empty string leaves out the filter, so the whole
			// book or subject is searched.
			if(classifyId.length()>0){
				jsonObject.put("classifyId", classifyId);
			}
			
			// type 0 searches a book's chapter resources by book code; any other value searches
			// knowledge-point resources by the subject code from getCourse.
			if(type == 0){
				jsonObject.put("serviceCode", "resSearch_book");			//章节
				jsonObject.put("bookCode", model.getCode());			//书籍编码
			}else{
				jsonObject.put("serviceCode", "knowledge_res");				//知识点
				jsonObject.put("subId", model.getCourse());				//学科编码
			}
			if(texttype!=null&&texttype.length()>0){
				jsonObject.put("texttype", texttype);						
			}
			
			// Pages hold 10 items, and the caller derives the page count from totalCount, e.g.
			// allCount 23 gives three pages of 10, 10 and 3.
			jsonObject.put("page", page);						//页码
			jsonObject.put("pageCount", 10);						//每页条数
			
			jsonObject.put("userCode", PreferencesUtils.getSharePreStr(context, "USER_NAME"));
			jsonObject.put("token", PreferencesUtils.getSharePreStr(context, "EncodeStr"));
			// The display name is URL-encoded twice with UTF-8, so "张" becomes "%25E5%25BC%25A0"
			// and the server has to decode it twice.
			jsonObject.put("userName", URLEncoder.encode(URLEncoder.encode(PreferencesUtils.getSharePreStr(context, "TRUENAME"),"UTF-8"), "UTF-8"));
			jsonObject.put("schoolId", PreferencesUtils.getSharePreStr(context, "UNITCODE"));
			
			RequestParams params = new RequestParams();
			// The whole query goes out as a single "data" form field that holds the JSON text.
			params.addBodyParameter("data", jsonObject.toString());
			// The 10000 ms timeout is given to the HttpUtils constructor.
			HttpUtils httpUtils = new HttpUtils(10000);
			handler = httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/rms//iphoneInterface/iphoneServlet.do", params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String msg) {
					event.onFailure("访问服务器失败，请检查您的网络设置");
				}

				@Override
				public void onSuccess(ResponseInfo<String> info) {
					try{
						if(info == null){
							event.onFailure("访问服务器失败");
						}else{
							String result = info.result;
							if(TextUtils.isEmpty(result)){
								event.onFailure("访问服务器失败");
							}else{
								JSONObject jObject = new JSONObject(result);
								// The string "0" means success; any other value, or no value, is
								// reported as a failed request.
								String ret = PreferencesUtils.isNull(jObject, "result");
								if(ret != null && ret.equals("0")){						//请求成功
										// An allCount that is missing or not a decimal integer
										// throws NumberFormatException, which the catch below
										// reports as a parse failure.
										int datasize = Integer.valueOf(PreferencesUtils.isNull(jObject, "allCount"));
										JSONArray jsonArray = jObject.getJSONArray("resources");
										List<ResourceItem> dataList = new ArrayList<ResourceItem>();
										for (int i = 0; i < jsonArray.length(); i++) {
											ResourceItem item = new ResourceItem();
											JSONObject jsonObject = jsonArray.getJSONObject(i);
											String title = PreferencesUtils.isNull(jsonObject, "resName");
											String message = PreferencesUtils.isNull(jsonObject, "resDesc");
											String url   = PreferencesUtils.isNull(jsonObject, "resUrl");
											String imageUrl = PreferencesUtils.isNull(jsonObject, "resImg");
											String favorityCount = PreferencesUtils.isNull(jsonObject, "resCollection");
											String shareCount	 = PreferencesUtils.isNull(jsonObject, "resRelay");
											String supportCount	 = PreferencesUtils.isNull(jsonObject, "resPraise");
											String typeName	= PreferencesUtils.isNull(jsonObject, "typeName");
											// This local classifyId hides the method parameter, so
											// each item takes the server's value.
											String classifyId = PreferencesUtils.isNull(jsonObject, "classifyId");
											String subId = PreferencesUtils.isNull(jsonObject, "subId");
											String resId = PreferencesUtils.isNull(jsonObject, "resId");
											
											item.setTitle(title);
											item.setResDesc(message);
											// resUrl and resImg come back relative and are
											// prefixed with the server's base path to make
											// absolute addresses.
											item.setUrl("http://api.example/rms/" + url);			//绝对目录url
											item.setImageUrl("http://api.example/rms/" + imageUrl);			//绝对目录url
											// The three counters must parse as integers; one bad
											// value fails the whole page instead of skipping that
											// item.
											item.setFavority(Integer.valueOf(favorityCount));
											item.setShareCount(Integer.valueOf(shareCount));
											item.setSupportCount(Integer.valueOf(supportCount));
											item.setTypeName(typeName);
											item.setClassifyId(classifyId);
											item.setSubId(subId);
											item.setResId(resId);
											dataList.add(item);
										}
										// Callers read the map by key: "totalCount" holds an
										// Integer and "data" holds a List of ResourceItem.
										Map<String, Object> dataMap = new HashMap<String, Object>();
										dataMap.put("totalCount", datasize);				//总记录数
										dataMap.put("data", dataList);
										event.onSuccess(dataMap);
								}else{
									event.onFailure("数据请求失败");
								}
							}
						}
					}catch(JSONException | NumberFormatException e){
						event.onFailure("数据解析失败");
						e.printStackTrace();
					}
				}
			});
		}catch(Exception ex){
			// This also covers a null model or classifyId and encoding errors raised while the
			// request is built; in that case nothing is sent.
			event.onFailure("数据请求失败");
			ex.printStackTrace();
		}
		return handler;
	}
	/**
	 * 获取书籍章节目录或知识点目录
	 */
	public static HttpHandler<String> getBookChapterOrKnowledgeDatas(final Context context, CourseBookModel bookModel, int getType, final AsyEvent event){
		// onStart runs before the try, so a null event fails here before any request is made.
		event.onStart();
		HttpHandler<String> handler = null;
		try{
			
			JSONObject jsonObject = new JSONObject();
			
			// getType 0 loads a book's chapter tree, using the book code as classifyId; any other
			// value loads the knowledge-point tree for the subject, with an empty classifyId.
			if(getType == 0){			//获取章节
				jsonObject.put("classifyId", bookModel.getCode());
				jsonObject.put("serviceCode", "resClassify_public");
			}else{						//获取知识点
				jsonObject.put("classifyId", "");
				jsonObject.put("subId", bookModel.getCourse());
				jsonObject.put("serviceCode", "knowledge");
			}
			jsonObject.put("userCode", PreferencesUtils.getSharePreStr(context, "USER_NAME"));
			jsonObject.put("token", PreferencesUtils.getSharePreStr(context, "EncodeStr"));
			jsonObject.put("userName", URLEncoder.encode(URLEncoder.encode(PreferencesUtils.getSharePreStr(context, "TRUENAME"),"UTF-8"), "UTF-8"));
			jsonObject.put("schoolId", PreferencesUtils.getSharePreStr(context, "UNITCODE"));
			jsonObject.put("section", "");
			
			RequestParams params = new RequestParams();
			params.addBodyParameter("data", jsonObject.toString());
			HttpUtils httpUtils = new HttpUtils(10000);
			handler = httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/rms//iphoneInterface/iphoneServlet.do", params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String msg) {
					event.onFailure("访问服务器失败，请检查您的网络设置");
				}

				@Override
				public void onSuccess(ResponseInfo<String> info) {
					try{
						if(info == null){
							event.onFailure("访问服务器失败");
						}else{
							String result = info.result;
							if(TextUtils.isEmpty(result)){
								event.onFailure("访问服务器失败");
							}else{
								JSONObject jObject = new JSONObject(result);
								String ret = PreferencesUtils.isNull(jObject, "result");
								if(ret != null && ret.equals("0")){		//请求成功
									// "classifys" is required; if it is missing the JSONException
									// is reported as a parse failure.
									JSONArray jsonArray = jObject.getJSONArray("classifys");
									List<CourseBookChapterModel> dataList = new ArrayList<CourseBookChapterModel>();
									// The tree is built in place: top-level nodes go into dataList
									// and their children into each node's sub-chapter list.
									parseChapterData(jsonArray, dataList);
									event.onSuccess(dataList);
								}else{
									event.onFailure("数据请求失败");
								}
							}
						}
					}catch(JSONException e){
						event.onFailure("数据解析失败");
						e.printStackTrace();
					}
				}
				
				// 递归解析章节及其子章节
				private void parseChapterData(JSONArray jsonArray, List<CourseBookChapterModel> dataList) throws JSONException{
					// Depth-first recursion with no depth limit. Every node needs a "nextSub"
					// array, so a leaf must carry an empty one or the whole parse fails. For
					// example, a chapter with two sections becomes one item whose two children
					// each parse their own empty nextSub.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						CourseBookChapterModel item = new CourseBookChapterModel();
						
						item.setHaibao(PreferencesUtils.isNull(jsonObject, "haibao"));
						item.setPid(PreferencesUtils.isNull(jsonObject, "pid"));
						item.setSubDesc(PreferencesUtils.isNull(jsonObject, "subDesc"));
						item.setSubId(PreferencesUtils.isNull(jsonObject, "subId"));
						item.setSubName(PreferencesUtils.isNull(jsonObject, "subName"));
						item.setSubType(PreferencesUtils.isNull(jsonObject, "subType"));
						JSONArray subArray = jsonObject.getJSONArray("nextSub");
						// Children are filled before the parent is appended, and sibling order
						// follows the JSON array.
						parseChapterData(subArray, item.getSubChapterList());
						
						dataList.add(item);
					}
				}
			});
		}catch(Exception ex){
			event.onFailure("数据请求失败");
			ex.printStackTrace();
		}
		return handler;
	}
	
	/**
	 * 获取上课状态
	 */
	public static HttpHandler<String> getCourseState(final Context context, int courseType, String texttype, final AsyEvent event){
		event.onStart();
		
		String url = "";
		// courseType 1 asks for course status and sends no "type"; any other value asks for
		// textbook status and sends texttype as "type".
		if(courseType == 1){			//课程状态
			url = "https://api.example/interface/reqCourseStatus.action";
		}else{							//教材状态
			url = "https://api.example/interface/electCourseStatus.action";
		}
		// The "UTF-8" argument sets the charset used to encode the body parameters.
		RequestParams params = new RequestParams("UTF-8");
		String userCode = PreferencesUtils.getSharePreStr(context, "USER_NAME");
		String token = PreferencesUtils.getSharePreStr(context, "EncodeStr");
		params.addBodyParameter("jid", userCode);
		params.addBodyParameter("token", token);
		if(courseType != 1){
			params.addBodyParameter("type", texttype);
		}
		HttpUtils http = new HttpUtils(10000);
		return http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				event.onFailure("获取考试状态失败，请检查您的网络状态");
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				try{
					if(info == null){
						event.onFailure("访问服务器失败");
					}else{
						String result = info.result;
						if(TextUtils.isEmpty(result)){
							event.onFailure("访问服务器失败");
						}else{
							JSONObject jObject = new JSONObject(result);
							// Only the exact string "true" counts as success; otherwise the
							// server's own "msg" goes to onFailure.
							String ret = PreferencesUtils.isNull(jObject, "ret");
							if("true".equals(ret)){
								// The "data" object is required, and a missing one becomes a parse
								// failure.
								JSONObject jsonObject = jObject.getJSONObject("data");
								CourseStateModel model = new CourseStateModel();
								
								parseStateData(jsonObject,model);
								event.onSuccess(model);
							}else{
								String msg = PreferencesUtils.isNull(jObject, "msg");
								event.onFailure(msg);
							}
						}
					}
				}catch(JSONException e){
					event.onFailure("数据解析失败");
					e.printStackTrace();
				}
			}
			
			// The six status fields are copied as the helper returns them, with no conversion.
			private void parseStateData(JSONObject jsonObject, CourseStateModel model){
				model.setLearn_status(PreferencesUtils.isNull(jsonObject, "learn_status"));
				model.setLearn_timelong(PreferencesUtils.isNull(jsonObject, "learn_timelong"));
				model.setTimelong(PreferencesUtils.isNull(jsonObject, "timelong"));
				model.setPaper_status(PreferencesUtils.isNull(jsonObject, "paper_status"));
				model.setPaper_url(PreferencesUtils.isNull(jsonObject, "paper_url"));
				model.setPaper_score(PreferencesUtils.isNull(jsonObject, "paper_score"));
			}
		});
	}
}
