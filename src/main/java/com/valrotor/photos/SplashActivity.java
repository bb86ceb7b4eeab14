/*
 * Gates entry to MainActivity behind a one-time consent dialog and a timed splash. At creation the
 * stored "aggrey" value picks the path: 1 starts a background thread that waits 2 s and opens
 * MainActivity with request code 1, while any other value shows tipDialog, whose agree button
 * stores 1 and opens MainActivity at once and whose refuse button finishes this activity. A return
 * to this activity can reopen MainActivity: onActivityResult does so after 2 s on RESULT_OK, and
 * onRestart schedules its own delayed launch that the answered flag cancels when onActivityResult
 * has handled a request-1 reply.
 */
package com.valrotor.photos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

/**
 * Because it subclasses MainActivity, super.onCreate runs MainActivity's onCreate before the
 * splash replaces the content view.
 */
public class SplashActivity extends MainActivity{
    /**
     * Shown as the message of the consent dialog built in tipDialog, whose height is capped at 70%
     * of the display.
     */
    String yinsi = "作为《口袋证件照》开发者（以下简称“我们”）深知个人信息对您的重要性，并会尽全力保护您的个人信息安全可靠。为了给您提供更准确、更有个性化的服务，我们会按照本隐私权政策的规定使用和披露您的个人信息。我们将以高度的勤勉、审慎义务对待这些信息。除本隐私权政策另有规定外，在未征得您事先许可的情况下，我们不会将这些信息对外披露或向第三方提供。同时会不定时更新隐私政策内容。 " +
            "在您同意提供的服务使用协议之时，即视为您已经同意隐私政策的全部内容，隐私策略属于应用服务使用协议不可分割的一部分。\n\n" +
            "请在使用我们的产品（或服务）前，仔细阅读并了解本《隐私权政策》。\n\n" +
            "一、适用范围\n\n" +
            "我们通过合法途径取得的用户个人数据。您了解并同意，以下信息不适用本隐私权政策；\n\n" +
            "• 您在使用我们提供的搜索服务时输入的关键字信息；\n\n" +
            "• 收集到的您在服务中发布的有关信息数据，包括但不限于参与活动、成交信息及评价详情；\n\n" +
            "• 违反法律规定或违反应用服务规则行为及已对您采取的措施；\n\n" +
            "二、信息使用\n\n" +
            "• 我们不会向任何无关第三方提供、出售、出租、分享或交易您的个人信息，除非事先得到您的许可，或该第三方和我方（含关联公司）单独或共同为您提供服务，且在该服务结束后，其将被禁止访问包括其以前能够访问的所有这些资料;\n\n" +
            "• 我们亦不允许任何第三方以任何手段收集、编辑、出售或者无偿传播您的个人信息。任何用户如从事上述活动，一经发现，我们有权立即终止与该用户的服务协议;\n\n" +
            "• 为服务用户的目的，我们可能通过使用您的个人信息，向您提供您感兴趣的信息，包括但不限于向您发出产品和服务信息，或者与我们的合作伙伴共享信息以便他们向您发送有关其产品和服务的信息（后者需要您的事先同意）。\n\n" +
            "三、信息披露\n\n" +
            "在如下情况下，我们将依据您的个人意愿或法律的规定全部或部分的披露您的个人信息：\n\n" +
            "• 经您事先同意，向第三方披露；\n\n" +
            "• 为提供您所要求的产品和服务，而必须和第三方分享您的个人信息；\n\n" +
            "• 根据法律的有关规定，或者行政或司法机构的要求，向第三方或者行政、司法机构披露；\n\n" +
            "• 如您出现违反中国有关法律、法规或者本服务协议或相关规则的情况，需要向第三方披露；\n\n" +
            "• 如您是适格的知识产权投诉人并已提起投诉，应被投诉人要求，向被投诉人披露，以便双方处理可能的权利纠纷；\n\n" +
            "• 在应用中创建的某一交易中，如交易任何一方履行或部分履行了交易义务并提出信息披露请求的，我们有权决定向该用户提供其交易对方的联络方式等必要信息，以促成交易的完成或纠纷的解决；\n\n" +
            "• 其它情况会根据法律、法规或者网站政策认为合适的披露；\n\n" +
            "四、信息存储和交换\n\n" +
            "我们收集的有关您的信息和资料将保存在本地及（或）其关联公司的服务器上，这些信息和资料可能传送至您所在国家、地区或本应用收集信息和资料所在地的境外并在境外被访问、存储和展示；\n\n" +
            "五、信息安全\n\n" +
            "• 我们提供的帐号均有安全保护功能，请妥善保管您在应用服务中的相关信息。我们将通过对用户相关信息进行加密等安全措施确保您的信息不丢失，不被滥用和变造。尽管有前述安全措施，但同时也请您注意在信息网络上不存在“完善的安全措施”；\n\n" +
            "• 在使用我们的服务进行网上交易时，您不可避免的要向交易对方或潜在的交易对方披露自己的个人信息，如联络方式或者邮政地址。请您妥善保护自己的个人信息，仅在必要的情形下向他人提供。如您发现自己的个人信息泄密，尤其是重要信息发生泄露，请您立即联络我们的客服，以便我们采取相应措施；\n\n" +
            "六、我们如何处理儿童的个人信息\n\n" +
            "我们的产品和服务主要面向成人。如果没有父母或监护人的同意下，儿童不得进行相关操作。\n\n" +
            "对于经父母同意而收集儿童个人信息的情况，我们只会在受到法律允许、父母或监护人明确同意或者保护儿童所必要的情况下使用或公开披露此信息。\n\n" +
            "七、本隐私权政策如何更新\n\n" +
            "我们可能适时会对本隐私权政策进行调整或变更，本隐私权政策的任何更新将以标注更新时间的方式公布在我们网站上，除法律法规或监管规定另有强制性规定外，经调整或变更的内容一经通知或公布后的7日后生效。如您在隐私权政策调整或变更后继续使用我们提供的任一服务或访问我们相关网站的，我们相信这代表您已充分阅读、理解并接受修改后的隐私权政策并接受其约束。\n\n" +
            "八、如何联系我们\n\n" +
            "如果您对本隐私政策有任何疑问、意见或建议，请与我们联系：contact@mail.example。" ;

    /**
     * Default shared preferences of the application, assigned in onCreate before any read, and
     * read again in onRestart.
     */
    private SharedPreferences pref;
    /**
     * Obtained only inside the agree handler, so it stays null until the user agrees.
     */
    private SharedPreferences.Editor editor;
    /**
     * 用来保存权限协议是否已经让用户同意
     */
    int aggrey ;
    /**
     * Set when MainActivity has come back with its answer to request 1, which onActivityResult
     * then acts on; cleared on each restart.
     */
    volatile boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        pref=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults to 0 when the key was never written, so a fresh install takes the dialog path
        // below.
        aggrey = pref.getInt("aggrey",0);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);


        // Only the exact value 1 counts as consent; any other stored number shows the dialog
        // again.
        if(aggrey==1){
            final Thread thread = new Thread()
            {

                @Override
                public void run() {
                    try {
                        // The 2 s sleep is the splash display time; an interrupt lands in the
                        // catch and skips the launch.
                        sleep(2000);
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        // Request code 1 is the value onActivityResult tests, so both must change
                        // together.
                        SplashActivity.this.startActivityForResult(intent,1);

                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            Log.d("打印","用户协议1: "+aggrey);
            thread.start();


        }else{
            // Agreeing in the dialog updates only the stored preference, not this field, so later
            // log lines can still print the old value.
            tipDialog();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set for any reply to request 1, whatever the result code, so a cancelled MainActivity
        // also stops the delayed launch scheduled in onRestart.
        answered = requestCode==1;
        // On RESULT_OK MainActivity is reopened after another 2 s; other result codes leave the
        // user on the splash.
        if(requestCode==1&&resultCode==RESULT_OK){
            // Dereferences data, so a RESULT_OK reply must carry an Intent.
            String returnedData = data.getStringExtra("data_return");

            final Thread thread = new Thread()
            {

                @Override
                public void run() {
                    try {
                        sleep(2000);
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        SplashActivity.this.startActivityForResult(intent,1);

                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            Log.d("打印","用户协议2: "+aggrey);
            thread.start();

        }
    }

    /**
     * Runs each time this activity comes back from being stopped. Once "aggrey" is 1 it opens
     * MainActivity 2 s later, unless MainActivity itself came back: its answer, delivered right
     * after onRestart, is left to onActivityResult, so a back from it stays on the splash.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Cleared before the thread starts, so a flag left from an earlier return cannot cancel
        // this launch; onActivityResult, delivered after onRestart, sets it again when
        // MainActivity replied.
        answered = false;
        // Reads the preference instead of the field, because agreeing in the dialog writes only
        // the preference.
        if (pref.getInt("aggrey",0)!=1) return;
        final Thread thread = new Thread()
        {

            @Override
            public void run() {
                try {
                    sleep(2000);
                    // Tested only after the sleep, which gives onActivityResult a 2 s window to
                    // mark the return as answered; volatile makes the UI thread's write visible to
                    // this thread.
                    if (answered) return;
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    SplashActivity.this.startActivityForResult(intent,1);

                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Log.d("打印","用户协议3: "+aggrey);
        thread.start();

    }

    public void tipDialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(SplashActivity.this);
        dialog.setTitle("隐私政策");
        dialog.setMessage(yinsi);
        dialog.setIcon(R.mipmap.ic_launcher);
        // Not cancelable, so a back press or an outside touch cannot dismiss it and the user must
        // pick one of the two buttons.
        dialog.setCancelable(false);
        dialog.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                editor =pref.edit();
                // Stored before the launch so later onRestart calls and the next cold start find
                // consent.
                editor.putInt("aggrey",1);
                // apply writes to disk asynchronously, while later getInt calls on the same
                // preferences already return 1.
                editor.apply();
                new Thread(){
                    @Override
                    public void run() {
                        try {
                            // Unlike the other paths there is no sleep: agreeing opens
                            // MainActivity immediately.
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            SplashActivity.this.startActivityForResult(intent,1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }.start();

            }
        });
        dialog.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finishing without writing "aggrey" means the dialog appears again on the next
                // start.
                dialog.dismiss();
                //不同意隐私政策
                finish();
            }
        });
        final AlertDialog alertDialog = dialog.create();
        Log.d("打印","用户协议4: "+aggrey);
        alertDialog.show();


//获取屏幕尺寸
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        // Height is 70% of the display height truncated to int, e.g. 1920 px gives 1344 px; it is
        // set after show() so the change applies to the window the dialog created.
        params.height = (int) (display.getHeight() * 0.7);
        alertDialog.getWindow().setAttributes(params);

    }
}
