/*
 * Signs the user in: on create it builds the form, hides the content frame behind a progress bar
 * and restyles the action button as the two fields change. Each resume either shows an offline
 * dialog or asks the API for the user's network, storing the IP, country, static URL and proxy
 * host in shared static fields on User and Garbage. It then authorizes with a stored device id, or
 * reveals the form so the user can log in with login and password. A successful device
 * authorization opens the profile screen for a result, and that result decides whether this screen
 * closes or resets.
 */
package ru.ag.a24htv.AuthorizationActivities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputLayout;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.Api24htv2;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.DataAdapters.DevicesListViewAdapter;
import ru.ag.a24htv.ProfileActivity;
import ru.ag.a24htv.R;

public class AuthorizationActivity extends AppCompatActivity {

    public DevicesListViewAdapter devAdapter;

    @BindView(R.id.action_button) Button action_button;
    @BindView(R.id.user_login) EditText user_login;
    @BindView(R.id.user_password) EditText user_password;
    @BindView(R.id.user_password_layout) TextInputLayout user_password_layout;
    @BindView(R.id.ip) TextView ip;
    @BindView(R.id.version) TextView version;
    /**
     * Shown from onCreate until the network request in onResume answers, either way.
     */
    @BindView(R.id.progressBar2) ProgressBar progressBar;
    Handler mHandler = new Handler();
    int left = 0;
    Runnable countdown = new Runnable() {
        @Override
        public void run() {

        }
    };

    @BindView(R.id.devicesList)
    public ListView devicesList;

    @BindView(R.id.devicesPopup)
    public LinearLayout devicesPopup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization);
        ButterKnife.bind(this);

        getPackageManager();
        Log.e("AUTH", "START");

        // Fills the version label from the package's versionName; if the package lookup fails, the
        // label keeps its layout text.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            version.setText("Версия " + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // setStatusBarColor exists only from Lollipop on, so older devices keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.MainBack));
        }

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        action_button.setTypeface(Garbage.fontLight);
        ip.setTypeface(Garbage.fontLight);
        user_login.setTypeface(Garbage.fontLight);
        user_password.setTypeface(Garbage.fontLight);

        // The form stays hidden until onResume decides between automatic device authorization and
        // manual login, so the user never types into a form that is about to be replaced.
        findViewById(ru.ag.a24htv.R.id.content_frame).setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // Both watchers apply the same rule: the button gets the active look only when the login
        // is exactly 8 characters and the password exactly 10.
        user_login.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String login = "";
                String password = "";
                // The length check only decides whether the fields are read; below 8 login
                // characters both strings stay empty and the disabled look is forced. Example:
                // login "12345678" with a 10-character password gives the active style, and a
                // ninth login character turns it back to disabled.
                if (s.length() >= 8) {
                    login = user_login.getText().toString();
                    password = user_password.getText().toString();
                }
                if (login.length() == 8 && password.length() == 10) {
                    // This is styling only; clickButton runs its own checks and does not require a
                    // 10-character password.
                    action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
                    action_button.setTextColor(getResources().getColor(R.color.Black));
                } else {
                    action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background_disabled));
                    action_button.setTextColor(getResources().getColor(R.color.neterra_grey));
                }
            }
        });

        user_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String login = "";
                String password = "";
                // Same rule as the login watcher, entered from the password side: with fewer than
                // 6 password characters both strings stay empty and the disabled style is applied.
                if (s.length() >= 6) {
                    login = user_login.getText().toString();
                    password = user_password.getText().toString();
                }
                if (login.length() == 8 && password.length() == 10) {
                    action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
                    action_button.setTextColor(getResources().getColor(R.color.Black));
                } else {
                    action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background_disabled));
                    action_button.setTextColor(getResources().getColor(R.color.neterra_grey));
                }
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);

        // Inflates the authorization layout again for the new configuration.
        setContentView(R.layout.activity_authorization);
    }

    @Override
    public void onResume() {

        Api24htv api = Api24htv.getInstance(this);
        // The dialog cannot be cancelled, so the user must pick one of its three buttons.
        if (!api.isOnline()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Невозможно получить данные")
                    .setMessage("Проверьте ваше Интернет соединение")
                    .setCancelable(false)
                    .setPositiveButton("Настройки", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                            // Opens the Wi-Fi settings and recreates this activity, so the
                            // connectivity check runs again in onResume when the user comes back.
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            recreate();
                        }
                    })
                    .setNeutralButton("Выход", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            finish();
                        }
                    })
                    .setNegativeButton("Повторить", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                            // Recreating the activity runs onResume again and so repeats the
                            // online check.
                            recreate();
                        }
                    })
            ;
            final AlertDialog alert = builder.create();

            alert.show();


        } else {
            // getUserNetwork takes a success callback and an error callback; either one ends the
            // progress state.
            api.getUserNetwork(new APICallback() {
                @Override
                public void callback(Object response, Object error) {
                    progressBar.setVisibility(View.GONE);
                    Log.e("NETWORK SUCCESS", response.toString());
                    try {
                        JSONObject json = new JSONObject(response.toString());
                        // "remote" and "country" are read with getString, so if either is missing
                        // the JSONException skips the rest of this parsing, but the device step
                        // below still runs.
                        User.ip = json.getString("remote");
                        User.country = json.getString("country");
                        ip.setText("IP " + User.ip);
                        if (json.has("static_url") && !json.isNull("static_url"))
                            Garbage.static_url = json.getString("static_url");

                        if (!json.isNull("provider")) {
                            // The proxy is used only when it is neither empty nor the text "null";
                            // "/v2" is appended and set on both API clients, so proxy P becomes
                            // host P/v2. This happens before authorizeDevice is called below.
                            if (!json.getJSONObject("provider").getString("proxy").equals("") && !json.getJSONObject("provider").getString("proxy").equals("null")) {
                                api.setHost(json.getJSONObject("provider").getString("proxy") + "/v2");
                                Api24htv2.getInstance(AuthorizationActivity.this).setHost(json.getJSONObject("provider").getString("proxy") + "/v2");

                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A stored device id means authorization can be tried without the form; an
                    // empty id leads to creating one and showing the form.
                    if (!User.deviceId.equals("")) {

                        api.authorizeDevice(User.deviceId, new APICallback() {
                            @Override
                            public void callback(Object response, Object error) {

                                try {
                                    JSONObject json = new JSONObject(response.toString());
                                    // A response without "access_token" throws here, so the catch
                                    // shows the form instead of opening the profile.
                                    User.access_token = json.getString("access_token");
                                    User.isAuthorized = true;
                                    User.save(getBaseContext());
                                    Garbage.loadChannels(AuthorizationActivity.this);
                                    Intent intent = new Intent(AuthorizationActivity.this, ProfileActivity.class);
                                    // Request code 0; the profile's result code is handled in
                                    // onActivityResult.
                                    startActivityForResult(intent, 0);
                                } catch (JSONException e) {
                                    AuthorizationActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                    findViewById(ru.ag.a24htv.R.id.content_frame).setVisibility(View.VISIBLE);
                                    e.printStackTrace();
                                }

                                Log.e("APP", "SUPER");

                            }
                        }, new APICallback() {
                            @Override
                            public void callback(Object response, Object error) {
                                // A failed device authorization clears the token and falls back to
                                // manual login.
                                User.access_token = "";
                                User.isAuthorized = false;
                                AuthorizationActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                findViewById(ru.ag.a24htv.R.id.content_frame).setVisibility(View.VISIBLE);
                                Log.e("APP", "SUPER");
                            }
                        });

                    } else {
                        User.isAuthorized = false;
                        // Garbage.deviceId is generated from a random UUID only when it is empty
                        // and is persisted at once, so later resumes reuse the same id.
                        if (Garbage.deviceId.equals("")) {
                            Garbage.deviceId = UUID.randomUUID().toString();
                            Garbage.saveDeviceId(AuthorizationActivity.this);
                            User.deviceId = Garbage.deviceId;
                        } else {
                            User.deviceId = Garbage.deviceId;
                        }

                        // Saves User so the device id is kept for the next launch.
                        User.save(AuthorizationActivity.this);
                        AuthorizationActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        findViewById(ru.ag.a24htv.R.id.content_frame).setVisibility(View.VISIBLE);
                        Log.e("APP", "SUPER");
                    }

                }
            }, new APICallback() {
                @Override
                public void callback(Object response, Object error) {
                    // Without the network answer the form still shows, so the user can sign in.
                    progressBar.setVisibility(View.GONE);
                    findViewById(ru.ag.a24htv.R.id.content_frame).setVisibility(View.VISIBLE);
                }
            });
        }
        // super.onResume runs after the request has started; the callbacks above fire later, on
        // their own.
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Posting finish with zero delay lets it run after this menu callback has
                // returned; returning true marks the home item as handled.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AuthorizationActivity.this.finish();
                    }
                }, 0);
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("RESULT", String.valueOf(resultCode));
        // A cancelled profile result closes this screen too; any other result clears both fields
        // and recreates the activity, which runs onResume and its checks again.
        if (resultCode == RESULT_CANCELED)
            finish();
        else
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    user_login.setText("");
                    user_password.setText("");
                    AuthorizationActivity.this.recreate();
                }
            }, 0);
    }

    @OnClick(ru.ag.a24htv.R.id.action_button)
    public void clickButton() {
        final String login = user_login.getText().toString();
        String password = user_password.getText().toString();
        // Only an 8-character login and a non-empty password reach the API; any other input makes
        // the click do nothing, with no message.
        if (login.equals("") || login.length() !=8)
            return;
        if (password.equals(""))
            return;

        Api24htv.getInstance(this).login(login, password, new APICallback() {
            @Override
            public void callback(Object response, Object error) {
                try {
                    JSONObject json = new JSONObject(response.toString());
                    // The token, the login and the saved User state are all set before
                    // performDeviceCheck is called with this activity.
                    User.access_token = json.getString("access_token");
                    User.login = login;
                    User.save(AuthorizationActivity.this);
                    User.performDeviceCheck(AuthorizationActivity.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object response, Object error) {
                // Any login failure shows the same toast, whatever the error object holds.
                Toast.makeText(AuthorizationActivity.this, "Неверный номер договора или пароль", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
