/*
 * Background thread that holds a TCP connection to the given host and port, optionally sends one
 * line after each connect, and splits the UTF-8 text it reads into lines. Each line is posted to
 * the object's Handler. If the method name is "updateBySocket", the line goes out as an app-widget
 * update broadcast; otherwise a public method of that name taking a String is invoked on the
 * context by reflection. connect closes the connection on failure and waits 3 s, and run calls it
 * again, until finish ends the loop and releases the socket, streams and context.
 */
package jp.co.welrito.pflashad.utils;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;

public class SocketUtil extends Thread {

    public static final String SEND_STR = "pflash";

    private InputStream mIn;
    private OutputStream mOut;
    private Socket mSocket;
    private String mIp;
    private int mPort;
    private String mSendStr;

    /**
     * new Handler() binds to the constructing thread's Looper, so the object must be built on a
     * thread that has one. Every update then runs on that thread, not on the socket thread.
     */
    private final Handler mHandler = new Handler();
    private Context mContext;
    private String mUpdateMethodName;
    /**
     * finish writes this flag, possibly from the handler thread, while the run loop reads it,
     * hence volatile.
     */
    private volatile boolean mThreadState;
    /**
     * Counts failures over the object's whole life. Failures with the count at 0 to 20 retry, and
     * the next one, at 21, calls finish.
     */
    private int mConnectCnt;

    private static final int TIME_OUT = 0;

    public SocketUtil(String ip, int port, String updateMethodName, Context context, String sendStr) {
        mIp = ip;
        mPort = port;
        mUpdateMethodName = updateMethodName;
        mContext = context;
        mSendStr = sendStr;
        mThreadState = true;
        mConnectCnt = 0;
    }

    @Override
    public void run() {
        // connect handles its own errors and returns, so this loop reconnects until finish clears
        // mThreadState.
        while(mThreadState) {
            try {
                Log.d("SocketUtil", "SM-connect");
                connect(mIp, mPort);
            } catch (Exception e) {
                Log.d("SocketUtil", "SM-run-:" + e);
                mThreadState = false;
            }
        }

        finish();
    }

    private void connect(String ip, int port) {
        byte[] rBuf = new byte[1024];
        int ln;

        try {
            // 接続
            mSocket = new Socket(ip, port);
            mSocket.setSoTimeout(TIME_OUT);//read()のtimeout時間の設定

            mIn = mSocket.getInputStream();

            // The send string plus a newline is written on every new connection, not only the
            // first.
            if(!StringUtils.isEmpty(mSendStr)) {
                mOut = mSocket.getOutputStream();
                if(mSocket != null && mSocket.isConnected()) {
                    mOut.write((mSendStr + "\n").getBytes());
                    mOut.flush();
                }
            }

            StringBuilder buf = new StringBuilder();
            // Lines end with the line.separator property, which is "\n" on Android, and "\n" is
            // used when the property is empty.
            String separator = System.getProperty("line.separator");
            if(StringUtils.isEmpty(separator)) {
                separator = "\n";
            }

            int separatorLength = separator.length();

            while(mSocket != null && mSocket.isConnected()) {
                if ((ln = mIn.read(rBuf)) > 0) {
                    buf.append(new String(rBuf, 0, ln, StandardCharsets.UTF_8));
                    while (mSocket != null) {
                        // Each complete line is cut off and delivered, and the tail waits for the
                        // next read. For example, buf "A\nB\nC" delivers "A" and "B" and keeps
                        // "C".
                        final int index = buf.indexOf(separator, 0);
                        if (index == -1) {
                            break;
                        } else if (index + separatorLength > buf.length()) {
                            break;
                        }

                        final String msg = buf.substring(0, index);
                        updateView(msg);

                        buf = new StringBuilder(buf.substring(index + separatorLength));
                    }
                } else if (ln == -1) {
                    // The server closed the connection: handled like a failed read, so run()
                    // reconnects after the wait.
                    throw new IOException("end of stream");
                }
            }
        } catch (SocketTimeoutException e) {
            Log.d("SocketUtil", "SocketManager-SocketTimeoutException-error:" + e);
            finish();
        } catch (Exception e) {
            // The failed connection is closed before the next one replaces it.
            if (mSocket != null) {
                try {
                    mSocket.close();
                } catch (IOException ignored) {}
            }
            if (mConnectCnt > 20) {
                finish();
            }
            mConnectCnt++;

            try {
                sleep(3000);
            } catch (InterruptedException e1) {
                Log.d("SocketUtil", "e1" + e1);
            }

            Log.d("SocketUtil", "SocketManager-connect-error:" + e);
            // In widget mode each failure also broadcasts the "screenOff" extra, the same extra
            // MyBroadcastReceiver sends when the screen turns off.
            if (mUpdateMethodName.equals("updateBySocket")){
                Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                i.putExtra("screenOff", true);
                mContext.sendBroadcast(i);
            }
        }
    }

    private void updateView(final String msg) {
        // This runs later on the handler's thread. The null check covers a finish that happened
        // between posting and running.
        mHandler.post(() -> {
            try {
                if (mContext == null) {
                    return;
                }

                if (mUpdateMethodName.equals("updateBySocket")){
                    Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    i.putExtra("updateData", msg);
                    mContext.sendBroadcast(i);
                } else {
                    // getMethod finds only public methods, so the context needs a public method of
                    // this name with one String parameter. Otherwise the exception is caught below
                    // and stops the connection.
                    Method method = mContext.getClass().getMethod(mUpdateMethodName, String.class);
                    method.invoke(mContext, msg);
                }
            } catch (SecurityException e) {
                Log.d("SocketUtil", "SM-SecurityException:" + e);
                finish();
            } catch (Exception e) {
                Log.d("SocketUtil", "SM-InvocationTargetException:" + e.getCause());
                finish();
            }
        });
    }

    /*終了処理*/
    public void finish(){
        // The flag is cleared first so that run exits. Closing the socket also makes a read
        // blocked on another thread fail, which ends connect.
        mThreadState = false;

        if (mSocket != null){
            if(!mSocket.isClosed()) {
                try {
                    mSocket.close();
                } catch (IOException ignored) {}
                mSocket = null;
            }
        }
        if (mIn != null) {
            try {
                mIn.close();
            } catch (IOException ignored) {}
            mIn = null;
        }
        if (mOut != null) {
            try {
                mOut.close();
            } catch (IOException ignored) {}
            mOut = null;
        }

        // With the context dropped, updates still queued on the handler return without delivering
        // anything.
        mContext = null;
    }
}
