/*
 * Emails a chat transcript to a list of addresses on a background thread and reports the outcome
 * through ExportListener. run() POSTs the recipients to the conversation's mail endpoint and
 * treats HTTP 204 as success. On success it broadcasts a chat refresh, then calls onSuccess. Any
 * other status has its error body parsed into a code for onError, and exceptions report onError
 * with -1.
 */
package app.chat.transcript;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zoho.livechat.android.provider.MobilistenInitProvider;
import com.zoho.livechat.android.utils.LiveChatUtil;

import app.network.JsonHelper;
import livechat.ui.view.StringUtils;
import network.ApiClient;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EmailExportTask extends Thread {
    /**
     * Holds the server's error body after a non-204 reply; it stays empty on success or when an
     * exception is thrown.
     */
    public String responseBody = "";
    public String chatId, conversationId;
    public ArrayList toAddresses;
    public ExportListener listener;

    public EmailExportTask(String chatId, String conversationId, ArrayList toAddresses, ExportListener listener) {
        this.chatId = chatId;
        this.conversationId = conversationId;
        this.toAddresses = toAddresses;
        this.listener = listener;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            // The URL uses the screen name and conversationId; chatId is only used for the
            // broadcast and the listener callbacks.
            connection = ApiClient.openConnection(JsonHelper.formatUrl("visitor/v2/%1$s/conversations/%2$s/mail", LiveChatUtil.getScreenName(), conversationId));
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Request body: the recipient list under to_address, with data set to "messages".
            Map map = new HashMap();
            map.put("to_address", toAddresses);
            map.put("data", "messages");

            OutputStream os = connection.getOutputStream();
            StringUtils.writeMap(os, map);

            int responseCode = connection.getResponseCode();
            // Only 204 counts as success; any other status, including 200, goes to the error
            // branch.
            if (responseCode == 204) {
                // Ask the chat screen to refresh and mark the transcript as mailed
                Intent intent = new Intent("receivelivechat");
                intent.putExtra("message", "refreshchat");
                intent.putExtra("chid", chatId);
                intent.putExtra("sentmail", true);
                LocalBroadcastManager.getInstance(MobilistenInitProvider.a.e()).sendBroadcast(intent);
                if (listener != null) {
                    listener.onSuccess();
                }
            } else {
                InputStream streamError = connection.getErrorStream();
                responseBody = StringUtils.readStream(streamError);
                // The parsed server code is passed to onError, unlike the -1 used for exceptions.
                int code = ErrorParser.getErrorCode(responseBody);
                if (listener != null) {
                    listener.onError(chatId, code, null);
                }
                LiveChatUtil.log("ChatTranscriptEmailExport | response | " + responseBody);
            }
        } catch (Exception e) {
            LiveChatUtil.log(e);
            if (listener != null) {
                // -1 marks failures with no server error code, such as a connect or read timeout
                // after 30000 ms or another I/O error.
                listener.onError(chatId, -1, null);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // onComplete always follows onSuccess or onError, including when an exception
            // occurs; clearing the listener makes it fire at most once.
            if (listener != null) {
                listener.onComplete();
                listener = null;
            }
        }
    }
}
