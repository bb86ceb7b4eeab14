/*
 * Builds a page with a button that opens a WeChat mini program, a banner image loaded by Glide
 * from the server, and a text view filled from a server reply. loadText posts Constants.OPEN_ID to
 * src/src.php, and OkHttp runs the call on a worker thread. onResponse wraps the body in a message
 * with what 2 and sends it to mHandler, which sets textView on the looper of the thread that built
 * the fragment. textView must be found in onCreateView before loadText runs, because the handler
 * writes into it.
 */
package com.valrotor.photos.ui.dashboard;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.valrotor.photos.Constants;
import com.valrotor.photos.MainViewModel;
import com.valrotor.photos.R;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DashboardFragment extends Fragment {

    private DashboardViewModel dashboardViewModel;
    private MainViewModel mainViewModel;
    private View root;

     TextView textView;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        dashboardViewModel =
                ViewModelProviders.of(this).get(DashboardViewModel.class);
        //要显示的页面
        final View root = inflater.inflate(R.layout.fragment_dashboard, container, false);

        ImageView imageView4=root.findViewById(R.id.imageView4);
        Button button=root.findViewById(R.id.button1);
        // Kept in a field rather than a local because mHandler writes the server text into it
        // after onCreateView has returned.
        textView=root.findViewById(R.id.textView9);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new IWXAPI is created on every click, and the request goes out with the mini
                // program id, an empty path and the release type.
                IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WX_APP_ID");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = "YOUR_MINI_PROGRAM_ID"; // 小程序原始id
                req.path = "";//拉起小程序页面的可带参路径,不填默认拉起小程序首页
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                api.sendReq(req);

            }
        });

        //显示网络图片
        Glide.with(getContext()).load(Constants.SERVER + "src/shop.jpg").into(imageView4);
        // Called only after textView is assigned, so the asynchronous reply always has a view to
        // update.
        loadText();
        return root;
    }
    public void loadText(){
        OkHttpClient okHttpClient = new OkHttpClient();//创建okhttp
        FormBody formBody = new FormBody.Builder()
                .add("openid", Constants.OPEN_ID)//发送给服务器的内容
                .build();
        Request request = new Request.Builder().url(Constants.SERVER + "src/src.php").post(formBody).build();//发送
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure is only logged; textView keeps whatever text the layout gives it.
                Log.d("打印", "onFailure: ");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads and closes the whole body here on the worker thread; the view
                // itself is changed later, on the handler's thread.
                String str=response.body().string();
                Message message = mHandler.obtainMessage();//给handle消息对列绑定一个消息
                message.obj = str;//把获取的值传出去
                message.what = 2;
                mHandler.sendMessage(message);//传入handle，让刷新页面
            }
        });
    }

    private Handler mHandler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
        // Codes 1 and 2 share one branch; loadText only ever sends 2.
        switch (msg.what) {
            case 1:
            case 2:
                Log.d("打印","修改: "+msg.obj.toString());
                //修改页面的内容
                textView.setText(msg.obj.toString());
                break;
            default:
                break;
        }
    }
};
}
