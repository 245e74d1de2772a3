/*
 * Shows the privacy policy in a JavaScript-enabled WebView. When online it loads a remote page;
 * offline it loads the bundled asset copy and shows a toast. In both cases a cancelable progress
 * dialog stays up until onPageFinished dismisses it.
 */
package app.wallpaper.parallaxwallpaper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class ParallaxPrivacyPolicyActivity extends AppCompatActivity {
    ProgressDialog progressDialog;
    WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_policy);

        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);


        progressDialog.setMessage("Please wait...");


        // The user can dismiss the dialog with back or a tap outside it, without waiting for the
        // page.
        progressDialog.setCancelable(true);

        progressDialog.setCanceledOnTouchOutside(true);

        webView = findViewById(R.id.webView1);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);

        // The anonymous WebViewClient below needs the activity for its toast, because `this`
        // inside it refers to the client.
        final Activity activity = this;


        webView.setWebViewClient(new WebViewClient() {
            // Dismisses the dialog when a page finishes loading, whichever source was chosen.
            public void onPageFinished(WebView view, String url) {

                progressDialog.dismiss();
                super.onPageFinished(view, url);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Shows the WebView's error description but leaves the dialog to onPageFinished or
                // the user.
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }
        });
        // The online check alone decides which copy of the policy is loaded.
        boolean status = NetworkChecker.getInstance(getApplicationContext()).isOnline(getApplicationContext());

        if (status) {

            progressDialog.show();
            try {
                webView.loadUrl("https://policy.example/home");
            } catch (Exception e) {
                progressDialog.dismiss();
            }

        } else {

            // offline: show the bundled copy of the policy
            progressDialog.show();
            try {
                webView.loadUrl("file:///android_asset/Privacypolicy.html");
            } catch (Exception e) {
                progressDialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), "Please connect to internet! ", Toast.LENGTH_LONG).show();


        }


    }


}
