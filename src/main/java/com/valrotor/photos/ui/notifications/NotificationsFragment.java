/*
 * Shows the account page: the saved login (openid, nickname, avatar URL, city) is read from
 * default SharedPreferences, and refresh shows either a login prompt or the profile with a photo
 * list. loadPhotos and deletePhoto post to server scripts through OkHttp and forward every result
 * to one handler by message code: 1 carries the photo-list JSON, 2 signals a failed list request,
 * 3 carries the delete reply. The list adapter reads a JSON object keyed "0", "1", … whose entries
 * hold see_pic, id, pic_from and creat_time. A delete answered with "1" reloads the list.
 */
package com.valrotor.photos.ui.notifications;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.valrotor.photos.Constants;
import com.valrotor.photos.MainViewModel;
import com.valrotor.photos.R;
import com.valrotor.photos.set;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsFragment extends Fragment {
    Button login,pay,exit;
    TextView textViewdl,text8,text111,text;

    private SimpleAdapter adapter;
    private SharedPreferences.Editor editor;
    private ListView listView;
    /**
     * Filled from preferences in onCreateView; refresh and loadPhotos read them from here.
     */
    String headimgurl,openid,nickname,city;
    private SharedPreferences pref;//openid密钥存储
    private NotificationsViewModel notificationsViewModel;
    private MainViewModel mainViewModel;

    /**
     * Created by deletePhoto before its request is sent and dismissed when message 3 arrives, so
     * it is set whenever code 3 is handled.
     */
    ProgressDialog mSaveDialog = null;
    private Bitmap qwe;
    private boolean isGetData = false;

    private View root;

    private ImageView imageView2;
    private ImageView imageView4;
   /**
    * Written by the response callbacks of both loadPhotos and deletePhoto on OkHttp's worker
    * thread; the handler parses msg.obj and only logs this field.
    */
   String str;
    /**
     * Each of getItem, getPhotoId and getPicFrom writes its value under the same position key, so
     * an entry holds whichever of the three ran last for that row.
     */
    SparseArray<String> sparseArray;
    private int imageViews = R.mipmap.ic_launcher;
    private String[] urls = {""};

    private List<Map<String,Object>> lists;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        notificationsViewModel= ViewModelProviders.of(this).get(NotificationsViewModel.class);
        root=inflater.inflate(R.layout.fragment_notifications, container, false);
        login=root.findViewById(R.id.login);
        pay=root.findViewById(R.id.pay);
        exit=root.findViewById(R.id.exit);
        imageView2=root.findViewById(R.id.imageView2);
        text=root.findViewById(R.id.textView);
        text8=root.findViewById(R.id.textView8);
        text111=root.findViewById(R.id.textView111);
        textViewdl=root.findViewById(R.id.textViewdl);
        // Keys that are absent come back as "", so an empty openid is what refresh treats as not
        // logged in.
        pref= PreferenceManager.getDefaultSharedPreferences(getContext());
        openid=pref.getString("openid", "");
        nickname=pref.getString("nickname", "");
        headimgurl=pref.getString("headimgurl", "");
        city=pref.getString("city", "");
        lists=new ArrayList<Map<String, Object>>();
        listView=root.findViewById(R.id.listview);
        sparseArray = new SparseArray<String>();
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends a WeChat SendAuth request with the userinfo scope through the shared
                    // Constants.wx_api; this fragment does not take the reply, and openid is only
                    // re-read from preferences when onCreateView runs again.
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    Constants.wx_api.sendReq(req);
                    // jindu keeps no reference to its dialog, so nothing in this class dismisses
                    // it; the user can cancel it.
                    jindu("优雅登陆中(*￣︶￣)");
                    Log.d("打印","开始登录"+Constants.OPEN_ID);



                }
            });


        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An implicit intent, resolved by its action plus category, with a fixed id of
                // "1".
                Intent intent = new Intent("com.example.activitytestpay.ACTION_START");
                intent.addCategory("com.example.activitytestpay.MY_CATEGORY");
                intent.putExtra("id","1");
                startActivity(intent);
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // exit opens the set activity on top of the current one without finishing
                // anything.
                exit();
            }
        })
;
        refresh();
        return root;
    }
    public void exit(){
        Intent intent= new Intent(getContext(),set.class);
        startActivity(intent);
    }



    /**
     * Chooses the logged-out or logged-in layout from openid alone; only the logged-in branch
     * requests photos.
     */
    private void refresh(){
        //判断某个密钥是否存在，进行显示不同的界面
        if ("".equals(openid)){
            Toast.makeText(getContext(),"还没登录哦(#^.^#)",Toast.LENGTH_SHORT).show();
            // Logged-out state hides the extra text and the list and shows the login prompt and
            // button.
            text.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            textViewdl.setVisibility(View.VISIBLE);
            login.setVisibility(View.VISIBLE);


        }else {
            text8.setVisibility(View.VISIBLE);
            textViewdl.setVisibility(View.GONE);
            imageView2.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            login.setVisibility(View.GONE);
            text8.setText(nickname);
            text111.setText("为保护您的隐私，照片只保留7天哦(*￣︶￣)。您也可以长按提前删除ta");


            Log.d("打印","头像"+headimgurl);
            //显示网络图片

            RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(100));//传入值的范围越大，越圆
            Glide.with(getContext()).load(headimgurl).apply(requestOptions).into(imageView2);
                           loadPhotos();
        }

    }
    /**
     * Posts openid to pic/sum.php; the reply body goes to the handler as message 1 and a network
     * failure as an empty message 2.
     */
    public void loadPhotos(){
        OkHttpClient okHttpClient = new OkHttpClient();//创建okhttp
        FormBody formBody = new FormBody.Builder()
                .add("openid", openid)//发送给服务器的内容
                .build();

        Request request = new Request.Builder().url(Constants.SERVER + "pic/sum.php").post(formBody).build();//发送
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override

            public void onFailure(Call call, IOException e) {
                Log.d("打印", "onFailure: ");
                // An empty message 2 carries no body; the handler only shows an error toast for
                // it.
                handler.sendEmptyMessage(2);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {

               str=response.body().string();
               Log.d("打印","访问列表 "+str);
               Message message = handler.obtainMessage();//给handle消息对列绑定一个消息
                message.obj = str;//把获取的值传出去
                message.what = 1;
                handler.sendMessage(message);//传入handle，让刷新页面
            }
        });
    }
    /**
     * Created with no looper argument, so it runs on the looper of the thread that constructs the
     * fragment; all three network callbacks reach the views only through it.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives after the fragment has been detached finds no context and is
            // dropped.
            if (getContext() == null) return;
            if (msg.what == 1){
                Log.d("打印", "onResponsehander: "+str);

                try {
                    // If the body is not a JSON object, the exception is logged and the list keeps
                    // its previous adapter.
                    final JSONObject jsonObject = new JSONObject((String) msg.obj);
                    Log.d("打印", "onResponsehander1: "+jsonObject.length());
                    // Each successful load installs a fresh adapter over this JSON object,
                    // replacing the old rows.
                    listView.setAdapter(new BaseAdapter() {

                        private LayoutInflater mInflaer;

                        @Override
                        public int getCount() {
                            // The row count is the number of top-level keys, so positions 0…n-1
                            // only resolve when the keys are exactly "0" to "n-1"; a missing key
                            // makes the getters below return null.
                            return jsonObject.length();
                        }

                        @Override
                        public Object getItem(int position) {
                            // Returns the entry's see_pic URL, or null if the key or field is
                            // missing.
                            String url_list=null;
                            try {
                                url_list = jsonObject.getJSONObject(String.valueOf(position)).getString("see_pic");
                                sparseArray.put(position,url_list);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            return url_list;
                        }
                        // Returns the entry's id as a string, which is what the delete dialog and
                        // the open intents send on.
                        public Object getPhotoId(int position) {
                            String id_list=null;
                            try {
                                id_list = jsonObject.getJSONObject(String.valueOf(position)).getString("id");
                                sparseArray.put(position,id_list);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            return id_list;
                        }
                        // Returns pic_from as a string; callers parse it with Integer.parseInt to
                        // pick the label and the activity.
                        public Object getPicFrom(int position) {
                            String pic_from=null;
                            try {
                                pic_from= jsonObject.getJSONObject(String.valueOf(position)).getString("pic_from");
                                sparseArray.put(position,pic_from);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return pic_from;
                        }
                        @Override
                        public long getItemId(int position) {
                            return position;
                        }

                        @Override
                        public View getView(final int i, View convertView, ViewGroup parent) {
                            // Rows are recycled, which is why both listeners are set again on
                            // every bind: this ties a reused view to its current position i.
                            if (convertView==null){
                                convertView=View.inflate(getContext(),R.layout.list,null);
                            }
                           // Example: pic_from "2" gives the label 美证照(可换底色) and, on click, the
                           // activitysave action with the activitytestsave_1 category; any other
                           // number gives 美证照 and the activitytestsave_2 intent.
                           int pic_template= Integer.parseInt(((String) getPicFrom(i)));

                            ImageView imageView1=convertView.findViewById(R.id.image1);
                            TextView text1=convertView.findViewById(R.id.text1);
                            TextView text2=convertView.findViewById(R.id.text2);
                                            // A long press asks to delete this row's photo id and
                                            // returns true, which consumes the event so no click
                                            // follows.
                                            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                                                @Override
                                                public boolean onLongClick(View v) {
                                                    tipDialog((String) getPhotoId(i));
                                                    return true;
                                                }

                                            });

                                    convertView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {


                                            Log.d("打印", "error1: "+getPhotoId(i));
                                            // The id is looked up again at click time from the
                                            // same JSON, not stored in the row.
                                            String id=(String) getPhotoId(i);

                                            if (Integer.parseInt(((String) getPicFrom(i)))==2){
                                                Intent intent = new Intent("com.example.activitysave.ACTION_START");
                                                intent.addCategory("com.example.activitytestsave_1.MY_CATEGORY");
                                               intent.putExtra("id",id);
                                                startActivity(intent);
                                            }else{
                                                Intent intent = new Intent("com.example.activitytestsave_2.ACTION_START");
                                                intent.addCategory("com.example.activitytestsave_2.MY_CATEGORY");
                                                intent.putExtra("id",id);
                                                startActivity(intent);
                                            }
                                        }
                                    });

                            // Glide loads the see_pic URL into the row image; a recycled view gets
                            // the new URL for its current position.
                            Glide.with(getContext())
                                    .load((String) getItem(i))
                                    .into(imageView1);
                            try {
                                if (pic_template==2){
                                    // zheng is a fragment field shared by all rows, set just
                                    // before each use.
                                    zheng="美证照(可换底色)";
                                }else {
                                    zheng="美证照";
                                }
                                text1.setText(zheng);
                                // The time is read from creat_time; a missing field is caught
                                // below, and text2 then keeps whatever the recycled view showed.
                                text2.setText("时间："+jsonObject.getJSONObject(String.valueOf(i)).getString("creat_time"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            return convertView;
                        }
                    });
                }catch (JSONException e){
                    e.printStackTrace();
                    Log.d("打印", "error1: "+e);

                }
     
            }
            else if (msg.what == 2){
                    // Only an empty message 2 from loadPhotos' onFailure reaches here.
                    Toast.makeText(getContext(),"显示错误",Toast.LENGTH_SHORT).show();
            }
            else if (msg.what == 3){
                   // Closes the progress dialog that deletePhoto opened before its request.
                   mSaveDialog.dismiss();
                String response=(String) msg.obj;

                // Only the exact reply "1" counts as deleted and triggers a reload; any other
                // body, or an exception message from onFailure, is shown after the failure text.
                if ("1".equals(response)){
                   Toast.makeText(getContext(),"删除成功(*^▽^*)",Toast.LENGTH_SHORT).show();
                    loadPhotos();
                }else
                    {
                    Toast.makeText(getContext(),"删除失败o(╥﹏╥)o"+response,Toast.LENGTH_SHORT).show();
                }

            }
        }
    };


    /**
     * Row label text, overwritten by getView for each row it binds.
     */
    String zheng;
    //删除
    public void tipDialog(final String id) {
        // tipDialog confirms a delete for the given photo id; only the positive button calls
        // deletePhoto, and cancelling or the negative button just closes the dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("删除提示：");
        builder.setMessage("此操作将照片从服务器永久删除(*╹▽╹*)");

        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // deletePhoto shows its own progress dialog, so this confirmation can be closed
                // right away.
                deletePhoto(id);
                dialog.dismiss();

            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog) {

            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {

            }
        });
        dialog.show();
        // Vibrates for 50 ms once the dialog is on screen, as feedback for the long press.
        Vibrator vibrator=(Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(50);//震动50毫秒
    }

    public void deletePhoto(String id){
        // Shown before the request goes out so that message 3, success or failure, always has a
        // dialog to dismiss.
        mSaveDialog = ProgressDialog.show(getContext(), "", "删除中(*^▽^*)", true);
        OkHttpClient okHttpClient = new OkHttpClient();//创建okhttp
        FormBody formBody = new FormBody.Builder()
                .add("id", id)//发送给服务器的内容
                .build();

        // Posts only the photo id to pic/del_pic.php; the reply is compared against "1" in the
        // handler.
        Request request = new Request.Builder().url(Constants.SERVER + "pic/del_pic.php").post(formBody).build();//发送
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("打印", "onFailure: ");
                // A failure is routed through code 3 as well, so the progress dialog is still
                // dismissed and the failure toast shows the exception message.
                handler.obtainMessage(3, e.getMessage()).sendToTarget();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Also writes the shared str field, overwriting any list body stored there.
                str=response.body().string();
                Log.d("打印","访问列表 "+str);
                Message message = handler.obtainMessage();//给handle消息对列绑定一个消息
                message.obj = str;//把获取的值传出去
                message.what = 3;
                handler.sendMessage(message);//传入handle，让刷新页面
            }
        });

    }
    //菊花加载
    public void jindu(String str){
        // Shows a cancelable progress dialog with the given text; jindu is called only from the
        // login button.
        ProgressDialog progressDialog = new ProgressDialog(getContext());//创建对象
        progressDialog.setMessage(str);//设置提示内容
        progressDialog.setCancelable(true);//设置可取消

        progressDialog.show();//显示
    }


}
