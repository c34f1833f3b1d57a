/*
 * Handles taps on chat list rows: each tapped view carries a ViewHolderTag whose type selects an
 * action and whose detail holds the message. Voice taps toggle playback through the shared
 * MediaPlayTools instance and the adapter's mVoicePosition. Image taps open a gallery of the
 * session's images, and file and video taps preview a local file or start a download. JSON text
 * bodies open ECG report viewers, start a chat or send a friend request. Report locking goes
 * through a server call whose response decides between opening the report and showing a dialog.
 */
package com.belretro.im.imapp.ui.chatting;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.belretro.im.imapp.AppContext;
import com.belretro.im.imapp.api.ACApi;
import com.belretro.im.imapp.common.utils.FileAccessor;
import com.belretro.im.imapp.common.utils.LogUtil;
import com.belretro.im.imapp.common.utils.MediaPlayTools;
import com.belretro.im.imapp.storage.ContactSqlManager;
import com.belretro.im.imapp.storage.FriendMemberSqlManager;
import com.belretro.im.imapp.storage.IMessageSqlManager;
import com.belretro.im.imapp.storage.ImgInfoSqlManager;
import com.belretro.im.imapp.ui.chatting.model.ViewHolderTag;
import com.belretro.im.imapp.ui.contact.ECContacts;
import com.belretro.im.imapp.util.ACLog;
import com.belretro.im.imapp.util.DialogHelp;
import com.belretro.im.imapp.util.UIHelper;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVideoMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChattingListClickListener implements View.OnClickListener {
  /**
   * Owning activity; its mChattingFragment supplies the adapter, thread id and dialogs, and it is
   * the context for every screen launched and every API call made here.
   */
  private ChattingActivity mContext;

  public ChattingListClickListener(ChattingActivity context, String userName) {
    mContext = context;
  }

  @Override public void onClick(View v) {
    // The view's tag must be a ViewHolderTag; any other tag object makes this cast throw.
    final ViewHolderTag holder = (ViewHolderTag) v.getTag();
    final ECMessage iMessage = holder.detail;
    switch (holder.type) {
      case 2:
        if (iMessage != null) {

          MediaPlayTools mediaPlayTools = MediaPlayTools.getInstance();
          final ChattingListAdapter2 adapterForce = mContext.mChattingFragment.getChattingAdapter();
          // Any clip already playing is stopped first, so two clips never play at once.
          if (mediaPlayTools.isPlaying()) {
            mediaPlayTools.stop();
          }
          // Tapping the row that is already playing works as a stop toggle: position -1 clears the
          // playing state, and break skips starting playback again.
          if (adapterForce.mVoicePosition == holder.position) {
            adapterForce.mVoicePosition = -1;
            adapterForce.notifyDataSetChanged();
            break;
          }
          // The completion listener resets the adapter's position, so the row leaves its playing
          // state when the clip ends on its own.
          mediaPlayTools.setOnVoicePlayCompletionListener(
              new MediaPlayTools.OnVoicePlayCompletionListener() {

                @Override public void OnVoicePlayCompletion() {
                  adapterForce.mVoicePosition = -1;
                  adapterForce.notifyDataSetChanged();
                }
              });
          String fileLocalPath = ((ECVoiceMessageBody) holder.detail.getBody()).getLocalUrl();
          mediaPlayTools.playVoice(fileLocalPath, false);
          // The position is recorded after playback starts so that the adapter redraws this row as
          // playing.
          adapterForce.setVoicePosition(holder.position);
          adapterForce.notifyDataSetChanged();
        }
        break;
      case 3:
        if (iMessage != null) {
          // Gets the ids of all image messages in the current thread; if there are none, nothing
          // opens.
          List<String> msgids =
              IMessageSqlManager.getImageMessageIdSession(mContext.mChattingFragment.getmThread());
          if (msgids == null || msgids.isEmpty()) return;

          // 点击图片自动预览
          ArrayList<ViewImageInfo> imgs = (ArrayList<ViewImageInfo>) ImgInfoSqlManager.getInstance().getViewImageInfos(msgids);
          // The id list is cleared once the image infos have been loaded from it.
          msgids.clear();
          ViewImageInfo imgInfo = null;
          if (imgs == null || imgs.isEmpty()) return;
          // Index of the tapped image in the gallery, which stays 0 if no info matches the message
          // id; e.g. with three images where the second has this message's id, pos becomes 1 and
          // the viewer opens on that image.
          int pos = 0;
          for (int i = 0; i < imgs.size(); ++i) {
            imgInfo = imgs.get(i);
            if (imgInfo != null && imgInfo.getMsgLocalId().equals(iMessage.getMsgId())) {
              pos = i;
              break;
            }
          }
          UIHelper.startChattingImageViewAction(mContext, pos, imgs);
        }
        break;
      case 1:
        // Looks for the video by file name in the FileAccessor directory; if the file is present,
        // the stored local URL is previewed, otherwise the local URL is set to that path and a
        // download is requested with IMChattingHelper as its listener.
        if (iMessage.getType() == ECMessage.Type.VIDEO) {
          ECVideoMessageBody videoBody = (ECVideoMessageBody) iMessage.getBody();
          File file = new File(FileAccessor.getFilePathName(), videoBody.getFileName());
          if (file.exists()) {
            UIHelper.doViewFilePrevieIntent(mContext, videoBody.getLocalUrl());
          } else {
            mContext.mChattingFragment.showProcessDialog();
            videoBody.setLocalUrl(
                new File(FileAccessor.getFilePathName(), videoBody.getFileName())
                    .getAbsolutePath());
            ECDevice.getECChatManager()
                .downloadMediaMessage(iMessage, IMChattingHelper.getInstance());
          }
        } else {
          // Any non-video message here is treated as a file body and previewed from its local URL.
          ECFileMessageBody body = (ECFileMessageBody) holder.detail.getBody();
          UIHelper.doViewFilePrevieIntent(mContext, body.getLocalUrl());
        }
        break;
      case 4:
        // The fragment handles the resend prompt, given the message and its row position.
        mContext.mChattingFragment.doResendMsgRetryTips(iMessage, holder.position);
        break;
      case 7:
        ACLog.log("TAG_VIEW_ECG");
        if (iMessage != null) {
          openEcgReport(holder);
        }
        break;
      case 8:
        if (iMessage != null) {
          ECTextMessageBody textMessageBody = (ECTextMessageBody) holder.detail.getBody();
          ACLog.log("TAG_VIEW_PUBMSG" + textMessageBody.getMessage());
          try {
            String msgid, msgtype, datatype;
            // The body must be JSON with desc, pubmsgid, msgtype and datatype keys; a missing key
            // throws, and the catch below only logs it.
            JSONObject jsonObject = new JSONObject(textMessageBody.getMessage());
            jsonObject.getString("desc");

            msgid = jsonObject.getString("pubmsgid");
            msgtype = jsonObject.getString("msgtype");
            datatype = jsonObject.getString("datatype");
            // A datatype of 1 with msgtype 5 locks the report on the server first, and other
            // datatype 1 messages open the ECG view; 2 opens the PDF view and 3 the XML view,
            // while any other datatype does nothing.
            if (datatype.equals("1")) {

              if (msgtype.equals("5")) {
                lockRobReport(msgid);
              } else {
                UIHelper.startChattingEcgViewAction(mContext, holder.position, msgid);
              }
            } else if (datatype.equals("2")) {
              UIHelper.startChattingPdfEcgViewAction(mContext, holder.position, msgid);
            } else if (datatype.equals("3")) {
              UIHelper.startChattingXmlEcgViewAction(mContext, holder.position, msgid);
            }
          } catch (Exception e) {
            LogUtil.e("parse json error!!!");
          }
        }
        break;
      case 9:
        LogUtil.e("TAG_FRIEND_MSG" + holder);
        if (iMessage != null) {
          ECTextMessageBody textBody = (ECTextMessageBody) holder.detail.getBody();
          try {
            // The body JSON gives voipAccount as the contact id, plus username and userid; avatars
            // is optional.
            JSONObject jsonObject = new JSONObject(textBody.getMessage());
            String contactid = jsonObject.getString("voipAccount");
            String username = jsonObject.getString("username");
            String userid = jsonObject.getString("userid");
            String avatarurl;

            // bigAvatar is used only when avatars is present and not empty; otherwise the server's
            // default large avatar path is used.
            if (!jsonObject.isNull("avatars")
                && jsonObject.getJSONObject("avatars").length() > 0) {
              avatarurl = jsonObject.getJSONObject("avatars").getString("bigAvatar");
            } else {

              avatarurl =
                  ACApi.getServerUrl() + "/addons/theme/stv1/_static/image/noavatar/big.jpg";
            }

            ECContacts contact = new ECContacts(contactid);
            contact.setNickname(username);
            contact.setUserid(userid);
            contact.setAvatar(avatarurl);
            contact.setRemark(avatarurl);
            contact.setType(9);
            // Existing friends go straight to a chat; for anyone else a contact is inserted
            // locally and a friend request is sent from the logged-in user, and its result is only
            // logged.
            if (FriendMemberSqlManager.isExitFriend(contactid)) { // 成为好友
              LogUtil.e("start session...");
              UIHelper.startChattingAction(mContext, contactid, username);
            } else {
              LogUtil.e("add friend....");
              String fromuid = AppContext.getInstance().getLoginUid();
              // The local insert comes before the request, so the contact stays stored even if
              // addFriend fails.
              ContactSqlManager.insertContact(contact);

              ACApi.addFriend(
                  mContext,
                  fromuid,
                  userid,
                  new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                      LogUtil.w("Add Friend Success" + jsonObject);
                    }

                    @Override
                    public void onFailure(
                        int i, Header[] headers, String s, Throwable throwable) {
                      Log.e("Add Friend Error", s);
                    }
                  });
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
        break;
      case 10:
        LogUtil.e("TAG_ECGNOTICE_MSG" + holder);
        if (iMessage != null) {
          openEcgReport(holder);
        }
        break;
      case 11:
        LogUtil.e("TAG_DDECG_MSG" + holder);
        if (iMessage != null) {
          ECTextMessageBody ddecgText = (ECTextMessageBody) holder.detail.getBody();
          try {
            String pubmsgid;
            // Only pubmsgid is read; lockRobReport then decides from the server reply whether the
            // report opens.
            JSONObject jsonObject = new JSONObject(ddecgText.getMessage());
            pubmsgid = jsonObject.getString("pubmsgid");
            // 锁定报告点此查看
            lockRobReport(pubmsgid);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
        break;
      default:
        break;
    }
  }

  /** Opens the ECG viewer with the report that the message body's pubmsgid names. */
  private void openEcgReport(ViewHolderTag holder) {
    ECTextMessageBody body = (ECTextMessageBody) holder.detail.getBody();
    // If the body is not valid JSON or has no pubmsgid, the error is logged and nothing opens.
    try {
      String pubmsgid = new JSONObject(body.getMessage()).getString("pubmsgid");
      UIHelper.startChattingEcgViewAction(mContext, holder.position, pubmsgid);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /*
  * Lock the report
  * */
  private void lockRobReport(final String rid) {
    // The lock is requested with the logged-in user's uid as the doctor id, so a logged-in user
    // must exist here.
    String doctorid = AppContext.getInstance().getLoginUser().getUid();
    ACApi.lockRobReport(
        mContext,
        rid,
        doctorid,
        new JsonHttpResponseHandler() {
          @Override
          public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
            ACLog.logv("==res" + jsonObject);
            try {
              String status = jsonObject.getString("status");
              // Statuses 1 and 3 open the report screen with reportid, the full response text and
              // the status; e.g. a reply with status "3" and reportid "r7" opens report r7 with
              // status 3. Any other status is shown as the dialog's message.
              if (status.equals("1") || status.equals("3")) {
                String robmsg = jsonObject.toString();

                // The response is parsed again from its string form to read reportid; if reportid
                // is missing, the error is logged and nothing opens.
                JSONObject jb = new JSONObject(robmsg);
                String reportid = jb.getString("reportid");
                UIHelper.startChattingDDEcgViewAction(mContext, reportid, robmsg, status);
              } else {
                DialogHelp.getMessageDialog(
                        mContext,
                        status,
                        new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialogInterface, int i) {
                            LogUtil.i("onclick...");
                          }
                        })
                    .show();
              }

            } catch (JSONException e) {
              e.printStackTrace();
            }
          }

          @Override
          public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
            // A failed request is only logged; no dialog is shown.
            ACLog.logv("mCurrentPage" + s);
          }
        });
  }
}
