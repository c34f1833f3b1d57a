/*
 * Gathers the app's navigation and small UI tasks into static methods. Most methods build an
 * explicit Intent, put their arguments in as extras under fixed key strings, and start the target
 * activity, so those keys are a contract with the receiving screens. Other methods load avatars
 * through Universal Image Loader, start and briefly bind the download service, clear the cache on
 * a worker thread and report back through a Handler, show dialogs and a call-type menu, and expose
 * an image-preview bridge to WebView scripts. Launching a call also writes the static
 * VoIPCallHelper.mHandlerVideoCall flag.
 */
package com.belretro.im.imapp.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;

import com.belretro.im.imapp.AppContext;
import com.belretro.im.imapp.R;
import com.belretro.im.imapp.bean.Notice;
import com.belretro.im.imapp.bean.Report;
import com.belretro.im.imapp.common.dialog.ECAlertDialog;
import com.belretro.im.imapp.common.dialog.ECListDialog;
import com.belretro.im.imapp.common.utils.LogUtil;
import com.belretro.im.imapp.common.utils.MimeTypesTools;
import com.belretro.im.imapp.interf.ICallbackResult;
import com.belretro.im.imapp.interf.OnWebViewImageListener;
import com.belretro.im.imapp.service.DownloadService;
import com.belretro.im.imapp.ui.DDEcgViewerActivity;
import com.belretro.im.imapp.ui.DyEcgViewActivity;
import com.belretro.im.imapp.ui.EcgFileViewerActivity;
import com.belretro.im.imapp.ui.EcgPreviewActivity;
import com.belretro.im.imapp.ui.ImagePreviewActivity;
import com.belretro.im.imapp.ui.SettingActivity;
import com.belretro.im.imapp.ui.chatting.ChattingActivity;
import com.belretro.im.imapp.ui.chatting.ImageGralleryPagerActivity;
import com.belretro.im.imapp.ui.chatting.ViewImageInfo;
import com.belretro.im.imapp.ui.chatting.view.ChatFooterPanel;
import com.belretro.im.imapp.ui.contact.ContactDeptActivity;
import com.belretro.im.imapp.ui.contact.ContactDetailActivity;
import com.belretro.im.imapp.ui.contact.ECDepts;
import com.belretro.im.imapp.ui.contact.ECOrgMembers;
import com.belretro.im.imapp.ui.contact.ReqMsgActivity;
import com.belretro.im.imapp.ui.contact.SearchFriendActivity;
import com.belretro.im.imapp.ui.discover.DDEcgListActivity;
import com.belretro.im.imapp.ui.discover.DiscoverBlankActivity;
import com.belretro.im.imapp.ui.plugin.PluginActivity;
import com.belretro.im.imapp.ui.plugin.PluginItem;
import com.belretro.im.imapp.ui.plugin.PluginManagerActivity;
import com.belretro.im.imapp.ui.showme.EcgCheckOutActivity;
import com.belretro.im.imapp.ui.showme.ShowmeFragmentActivity;
import com.belretro.im.imapp.ui.voip.VideoActivity;
import com.belretro.im.imapp.ui.voip.VoIPCallActivity;
import com.belretro.im.imapp.ui.voip.VoIPCallHelper;
import com.belretro.im.imapp.ui.work.CheckoutWorkActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Application UI helper.
 * 
 */
public class UIHelper {
	/** 聊天底部面板*/
	private static ChatFooterPanel mChatFooterPanel;
	
	/**
	 * Starts DownloadService with the URL and title, then binds to it only long enough to hand
	 * over a callback and call start(). This callback ignores every result it receives.
	 */
	public static void openDownLoadService(final Context context, final String downurl,final String tilte){
		final ICallbackResult callback = new ICallbackResult() {
			@Override
			public void OnBackResult(Object s) {
			}
		};

		// The cast to DownloadService.DownloadBinder works only when the service runs in this
		// process and its onBind returns that binder; otherwise it throws ClassCastException.
		// Unbinding inside onServiceConnected ends the connection as soon as start() has been
		// called.
		ServiceConnection conn = new ServiceConnection() {
			/**
			 * 在建立起于Service的连接时会调用该方法，目前Android是通过IBnder作为接口这里的Service的onBind方法会返回
			 * DownloadBinder实例
			 */
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service;
				binder.addCallback(callback);
				binder.start();
				context.unbindService(this);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {

			}

		};
		// The same explicit intent is used for both the start and the bind, so the service
		// receives "download_url" and "title" with its start command.
		Intent intent = new Intent(context,DownloadService.class);
		intent.putExtra("download_url", downurl);
		intent.putExtra("title", tilte);
		// Starting the service before binding keeps it running after this connection goes away.
		// The bind is only there to get the binder and call start(); it is undone right after.
		context.startService(intent);
		context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Clears the cache off the UI thread and shows the outcome as a short toast. The Handler uses
	 * the no-argument constructor, so it attaches to the calling thread's Looper. This method must
	 * therefore be called from a thread that has one, normally the main thread, where the toasts
	 * then appear.
	 */
	public static void clearAppCache(){
		final Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					AppContext.showToastShort("缓存清除成功");
				}else{
					AppContext.showToastShort("缓存清除失败");
				}
			}
		};
		new Thread(){
			public void run() {
				// what is 1 on success and -1 when clearAppCache throws; the handler treats any
				// value other than 1 as failure.
				Message msg = new Message();
				try {
					AppContext.getInstance().clearAppCache();
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * A portrait is never a group avatar, so the flag is fixed to false here.
	 */
	public static void setImageViewAvatarPortrait(ImageView imageView, String resourceUri, int roundPixel) {
		setEntityImageViewAvatarImpl(imageView, resourceUri, false,roundPixel);
	}
	
	/**
	 * @param image
	 * @param resourceUri
	 */
	public static void setEntityImageViewAvatarImpl(ImageView image, String resourceUri, boolean isGroup,int roundPixel) {
		// Null becomes an empty string so getRealAvatarUrl can call toLowerCase on it. An empty
		// string yields a null address, and displayImage then loads nothing.
		if(resourceUri == null) {
			resourceUri = "";
		}
		
		String targetAddress = getRealAvatarUrl(resourceUri) ;
		displayImage(image, targetAddress, roundPixel);
		
	}
	/**
	 *  对http地址，若URL中包含original则截断为original.jpg；非http地址返回null
	 *
	 * @param cacheAddress
	 */
	public static String getRealAvatarUrl(String cacheAddress) {
		String targetAddress = null;

		if(cacheAddress.toLowerCase().contains("http")) {
			int index = cacheAddress.indexOf("original");
			if(index > 0) {
				targetAddress = cacheAddress.substring(0, index)+"original.jpg";
			}else{
				targetAddress = cacheAddress;
			}
		}
		return targetAddress;
	}

	/**
	 * 展示单个图片
	 * @param imageView
	 * @param resourceUri
	 * @param roundPixel 圆角像素（当前未使用）
	 */
	public static void  displayImage(ImageView imageView, String resourceUri, int roundPixel) {
		if(resourceUri == null) {
			resourceUri = "";
		}
		// A null or empty URI returns without calling the loader, so the ImageView keeps whatever
		// it showed before.
		if(!TextUtils.isEmpty(resourceUri)) {
			// EXACTLY scales the decoded bitmap to the view's size. RGB_565 stores 2 bytes per
			// pixel instead of the 4 used by ARGB_8888, which halves bitmap memory but gives up
			// transparency.
			DisplayImageOptions opts = new DisplayImageOptions.Builder()
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			// A null listener means no load callbacks. ImageLoader.getInstance() must already have
			// been initialized with a configuration before this call.
			ImageLoader.getInstance().displayImage(resourceUri, imageView, opts, null);
		}
	}

	/**
	 * Returns the class-wide panel, which is null until mChatFooterPanel is assigned; the context
	 * argument is not read.
	 */
	public static ChatFooterPanel getChatFooterPanel(Context context) {
		return mChatFooterPanel;
	}
	
	
	/**
	 * 跳转到插件管理界面
	 * @param context
	 */
	public static void startPluginManager(Context context,PluginItem item){
		// The plugin item is passed as a Parcelable in a bundle under "pluginitem".
		Intent intent = new Intent(context, PluginManagerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("pluginitem", item);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	/**
	 * 跳转到ShowMe界面
	 * @param context
	 */
	public static void startShowMeAction(Context context){
		
		Intent intent = new Intent(context, ShowmeFragmentActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * 跳转到查找朋友界面
	 * @param context
	 */
	public static void startSearchFriendAction(Context context){
		Intent intent = new Intent(context, SearchFriendActivity.class);
		context.startActivity(intent);
	}
	
	
	/**
	 * 
	 * 跳转到组织机构详情
	 * @param context
	 * @param depts
	 */
	public static void startOrgDeptAction(Context context, ECDepts depts){
		Intent intent = new Intent(context, ContactDeptActivity.class);
		intent.putExtra(ContactDeptActivity.DEPT, depts);
		context.startActivity(intent);
	}
	
	/**
	 * 联系人详情
	 * @param context
	 * @param contactid
	 */
	public static void startContactDetailAction(Context context, String contactid){
		Intent intent = new Intent(context, ContactDetailActivity.class);
		intent.putExtra(ContactDetailActivity.RAW_ID, contactid);
		context.startActivity(intent);
	}
	
	public static void startContactDetailAction(Context context,ECOrgMembers member){
		Intent intent = new Intent(context, ContactDetailActivity.class);
		// With an org member, RAW_ID holds the literal "peer" and the member object goes under
		// ORGMEMBER. The string overload instead puts the real contact id in RAW_ID.
		intent.putExtra(ContactDetailActivity.RAW_ID, "peer");
		intent.putExtra(ContactDetailActivity.ORGMEMBER, member);
		context.startActivity(intent);
	}
	
	public static void startReqAddFriend(Context context,ECOrgMembers peer){
		Intent intent = new Intent(context, ReqMsgActivity.class);
		// peer must not be null. Its user id is sent separately as "touserid", along with the
		// whole object under "peer".
		intent.putExtra("touserid", peer.getUserid());
		intent.putExtra("peer", peer);
		context.startActivity(intent);
	}
	
	
	
	/**
	 * 跳转到聊天界面
	 * @param context
	 * @param contactid
	 * @param username
	 */
	public static void startChattingAction(Context context, String contactid, String username ) {
		startChattingAction(context, contactid, username, false);
	}

	
	public static void startChattingAction(Context context, String contactid
			, String username, boolean clearTop) {
		Intent intent = new Intent(context, ChattingActivity.class);
		// With FLAG_ACTIVITY_CLEAR_TOP, a ChattingActivity already in the task is reused and the
		// activities above it are finished, instead of another chat screen being stacked.
		if(clearTop) {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		intent.putExtra("recipients", contactid);
		intent.putExtra("contact_user", username);
		// Both overloads always send is_customer_service as false.
		intent.putExtra("is_customer_service", false);
		context.startActivity(intent);
	}
	

	/**
	 * 显示消息
	 * @param cxt
	 * @param message
	 */
	public static void showMessage(Context cxt, String message) {
		// The positive button's listener adds no action of its own. The title is set after the
		// dialog is built.
		ECAlertDialog	dialog = ECAlertDialog.buildPositiveAlert(cxt, message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		
		dialog.setTitle("提示");
		dialog.show();
		
	}

	/**
	 * 系统文件预览
	 * @param cxt
	 * @param filePath
	 */
	public static void doViewFilePrevieIntent(Context cxt, String filePath) {
		try {
			Intent viewFileIntent = new Intent();
			// FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as the
			// application context.
			viewFileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			viewFileIntent.setAction(Intent.ACTION_VIEW);
			String type = MimeTypesTools.getMimeType(cxt, filePath);
			File file = new File(filePath);
			viewFileIntent.setDataAndType(Uri.fromFile(file), type);
			cxt.startActivity(viewFileIntent);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(LogUtil.getLogUtilsTag(UIHelper.class), "do view file error "+  e.getLocalizedMessage());
		}
	}
	
	/**
	 * 图片预览(多切)
	 * @param ctx
	 * @param session
	 */
	public static void startChattingImageViewAction(Context ctx, int position, ArrayList<ViewImageInfo> session) {
		Intent intent = new Intent(ctx, ImageGralleryPagerActivity.class);
		// The starting page goes under "image_index" and the list under "image_urls".
		intent.putExtra("image_index", position);
		intent.putParcelableArrayListExtra("image_urls", session);
		ctx.startActivity(intent);
	}

	public static void startChattingEcgViewAction(Context ctx,
			int position, String url) {
		// The url goes under "ecgid". The XML and PDF variants below use the same key with
		// EcgPreviewActivity and DyEcgViewActivity, so the format only decides which activity
		// opens.
		Intent intent =new Intent(ctx, EcgFileViewerActivity.class);
		final Bundle bundle = new Bundle();
		bundle.putString("ecgid", url);
		intent.putExtras(bundle);
		ctx.startActivity(intent);
	}
	
	public static void startEcgCheckoutView(Context ctx){
		Intent intent = new Intent(ctx, EcgCheckOutActivity.class);
		ctx.startActivity(intent);
	}
	
	
	public static void startCheckOutSettingView(Context ctx){
		Intent intent = new Intent(ctx, CheckoutWorkActivity.class);
		ctx.startActivity(intent);
	}

	public static void startPluginListView(Context ctx) {
		Intent intent = new Intent(ctx, PluginActivity.class);
		ctx.startActivity(intent);
	}
	
	public static void startChattingDDEcgViewAction(Context ctx, String reportid,String robmsg,String status){
		// Opens the same DDEcgViewerActivity with the same "ecgid" key as the report overloads,
		// but carries robmsg and status instead of report fields.
		Intent intent = new Intent(ctx, DDEcgViewerActivity.class);
		final Bundle bundle = new Bundle();
		bundle.putString("ecgid", reportid);
		bundle.putString("robmsg", robmsg);
		bundle.putString("status", status);
		intent.putExtras(bundle);
		ctx.startActivity(intent);
	}
	
	
	public static void startReportDDEcgViewAction(Context ctx, Report report,String ecgid){
		Intent intent = new Intent(ctx, DDEcgViewerActivity.class);
		final Bundle bundle = new Bundle();
		bundle.putString("ecgid", ecgid);
		// report must not be null. Its diagnose is stored under the key "sugest", next to its
		// conclusion and status.
		bundle.putString("conclusion", report.getConclusion());
		bundle.putString("sugest", report.getDiagnose());
		bundle.putString("status", report.getStatus());
		intent.putExtras(bundle);
		ctx.startActivity(intent);
	}
	
	/**
	 * Same as the three-argument overload, plus "robmsg".
	 */
	public static void startReportDDEcgViewAction(Context ctx, Report report,String ecgid,String robmsg){
		Intent intent = new Intent(ctx, DDEcgViewerActivity.class);
		final Bundle bundle = new Bundle();
		bundle.putString("ecgid", ecgid);
		bundle.putString("robmsg", robmsg);
		bundle.putString("conclusion", report.getConclusion());
		bundle.putString("sugest", report.getDiagnose());
		bundle.putString("status", report.getStatus());
		intent.putExtras(bundle);
		ctx.startActivity(intent);
	}
	
	
	public static void startCheckReportDDEcgViewAction(Context ctx,Report report, String ecgid,int ddtype){
		Intent intent = new Intent(ctx, DDEcgViewerActivity.class);
		final Bundle bundle = new Bundle();
		bundle.putString("ecgid", ecgid);
		bundle.putString("conclusion", report.getConclusion());
		bundle.putString("sugest", report.getDiagnose());
		bundle.putString("status", report.getStatus());
		// ddtype is the only extra that sets this apart from startReportDDEcgViewAction.
		bundle.putInt("ddtype", ddtype);
		intent.putExtras(bundle);
		ctx.startActivity(intent);
	}
	
	public static void startDDReport(Context ctx,int type){
		Intent intent = new Intent(ctx, DDEcgListActivity.class);
		final Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		intent.putExtras(bundle);
		ctx.startActivity(intent);
	}
	
	/**
	 * 跳转到发现空白界面
	 * @param ctx
	 */
	public static void startDiscoverEmpty(Context ctx) {
		Intent intent = new Intent(ctx,DiscoverBlankActivity.class);
		ctx.startActivity(intent);
	}

	public static void startChattingXmlEcgViewAction(Context ctx,
			int position, String url) {
		Intent intent =new Intent(ctx, EcgPreviewActivity.class);
		final Bundle bundle = new Bundle();
		bundle.putString("ecgid", url);
		intent.putExtras(bundle);
		ctx.startActivity(intent);
	}
	
	public static void startChattingPdfEcgViewAction(Context ctx,
			int position, String url) {
		Intent intent =new Intent(ctx, DyEcgViewActivity.class);
		final Bundle bundle = new Bundle();
		bundle.putString("ecgid", url);
		intent.putExtras(bundle);
		ctx.startActivity(intent);
	}
	
	
	
	public static void startSettingViewAction(Context ctx){
		Intent intent=new Intent(ctx,SettingActivity.class);
		ctx.startActivity(intent);
	}
	
	/**
	 * 显示呼叫方式选择菜单
	 * @param ctx
	 * @param nickname 名字
	 * @param contactId 联系人ID
	 */
	public static void showCallMenu(final Context ctx,final String nickname,final String contactId) {
		// The menu entries come from R.array.chat_call and are shown in a list dialog titled
		// ec_talk_mode_select.
		ECListDialog	dialog = new ECListDialog(ctx, R.array.chat_call);
		dialog.setOnDialogItemClickListener(new ECListDialog.OnDialogItemClickListener() {
			@Override
			public void onDialogItemClick(Dialog d, int position) {
				LogUtil.d("onDialogItemClick", "position " +position);
				// Position 3 places a VOICE call with callbackvideo true, which callVoIPAction
				// turns into the ACTION_VIDEO_CALLBACK extra.
				if (position == 3) {
					// 回拨视频电话
					callVoIPAction(ctx, ECVoIPCallManager.CallType.VOICE, nickname,
							contactId, true);
					return;
				}
				// Any other position is used as the ordinal of ECVoIPCallManager.CallType, so the
				// earlier array entries must follow the enum's declaration order.
				callVoIPAction(ctx, ECVoIPCallManager.CallType.values()[position], nickname,
						contactId, false);
			}
		});
		dialog.setTitle(R.string.ec_talk_mode_select);
		dialog.show();
	}
	
	
	public static void callVoIPAction(Context ctx, String nickname, String contactId) {
		// Places a plain voice call with no video-callback flag.
		callVoIPAction(ctx, ECVoIPCallManager.CallType.VOICE, nickname, contactId, false);
	}
	
	/**
	 * 去呼叫电话
	 * @param ctx
	 * @param callType
	 * @param nickname
	 * @param contactId
	 */
	public  static void callVoIPAction(Context ctx, ECVoIPCallManager.CallType callType,
			String nickname, String contactId, boolean callbackvideo) {
		// A VIDEO call switches the target to VideoActivity and sets the static
		// VoIPCallHelper.mHandlerVideoCall to true. Every other type stays on VoIPCallActivity and
		// resets the flag to false, so the flag reflects the last call started here.
		Intent callAction = new Intent(ctx, VoIPCallActivity.class);
		if (callType == ECVoIPCallManager.CallType.VIDEO) {
			callAction = new Intent(ctx, VideoActivity.class);
			VoIPCallHelper.mHandlerVideoCall = true;
		} else {
			VoIPCallHelper.mHandlerVideoCall = false;
		}
		// The extra keys are VoIPCallActivity's constants even when VideoActivity is the target.
		// The outgoing-call flag is always set; the callback flag is set only when callbackvideo
		// is true.
		callAction.putExtra(VoIPCallActivity.EXTRA_CALL_NAME, nickname);
		callAction.putExtra(VoIPCallActivity.EXTRA_CALL_NUMBER, contactId);
		callAction.putExtra(VoIPCallActivity.EXTRA_CALL_TYPE, callType);
		callAction.putExtra("con.yuntongxun.ecdemo.VoIP_OUTGOING_CALL", true);
		if (callbackvideo) {
			callAction.putExtra("con.yuntongxun.ecdemo.intent.ACTION_VIDEO_CALLBACK", true);
		}
		ctx.startActivity(callAction);
	}
	
	
	/**
	 * 解析活动回复
	 * @param name
	 * @param body
	 * @return
	 */
	public static SpannableStringBuilder parseActiveReply(String name,String body) {
		// body must not be null because of trim(). Example: name "Ann" with body " <b>hi</b> "
		// gives "Ann：hi". The green (#008000) span covers indexes 0 to 3, which is only the name
		// and not the full-width colon.
		Spanned span = Html.fromHtml(body.trim());		
		SpannableStringBuilder sp =new SpannableStringBuilder(name+"：");
		sp.append(span);
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#008000")),0,name.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;		
	}
	
	
	/**
	 * 给widget发广播
	 * @param context
	 * @param bean
	 */
	public static void sendBroadCast(Context context,Notice bean){
		// Nothing is sent unless the user is logged in and bean is non-null. The application
		// context must be an AppContext, or the cast throws.
		if(!((AppContext)context.getApplicationContext()).isLogin() || bean == null){
			return;
		}
		// Receivers get the notice under "notice_bean" with this custom action string.
		Intent intent = new Intent("belretro.imapp.action.APPWIDGET_UPDATE");
		Bundle bundle = new Bundle();
		bundle.putSerializable("notice_bean", bean);
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}

    /***
	 * 空实现
	 *
	 * @param context
	 */
	public static void sendBroadcastForNotice(Context context) {

	}
    
	/**
	 * 加载webview javascript 
	 */
	@JavascriptInterface
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	public static void addWebImageShow(final Context cxt, WebView wv) {
		// Enables JavaScript and exposes the listener as "mWebViewImageListener", so page scripts
		// can call mWebViewImageListener.showImagePreview(url). The inner method carries
		// @JavascriptInterface, which newer platform versions require before script can call it.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.addJavascriptInterface(new OnWebViewImageListener() {
			@Override
			@JavascriptInterface
			public void showImagePreview(String bigImageUrl) {
				// Null or empty URLs are ignored. A valid one opens the preview at index 0 as a
				// one-element array.
				if(bigImageUrl != null && !StringUtils.isEmpty(bigImageUrl)){
                    UIHelper.showImagePreview(cxt,new String[]{bigImageUrl});
                }
			}
		}, "mWebViewImageListener");
	}
	
	/**
	 * 若URL为图片地址则打开图片预览
	 * @param context
	 * @param url
	 */
	public static void openBrowser(final Context context, final String url) {
		// Only URLs that StringUtils.isImgUrl accepts do anything; any other URL is ignored.
		if(StringUtils.isImgUrl(url)){
			ImagePreviewActivity.showImagePrivew(context,0,new String[]{url});
		}
	}
	
	/**
	 * 打开系统浏览器
	 * @param context
	 * @param url
	 */
	public static void openSysBrowser(Context context, String url) {
		try {
			// Any failure, such as no activity able to handle the ACTION_VIEW Uri, ends in a toast
			// instead of a crash.
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
			AppContext.showToastShort("无法浏览此网页");
		}
	}
	
	/***
	 * 展开图片大图
	 * @param cxt
	 */
	@JavascriptInterface
	public static void showImagePreview(Context cxt,String[] imageUrls) {
		// Starts the preview at the first image.
		ImagePreviewActivity.showImagePrivew(cxt, 0, imageUrls);
	}
	
	
	@JavascriptInterface
	public static void showImagePreview(Context cxt,int index,String[] imageUrls) {
		// index selects which entry of imageUrls is shown first.
		ImagePreviewActivity.showImagePrivew(cxt,index,  imageUrls);
	}
}
