/*
 * One screen with two modes, chosen by whether Settings holds a password: with none it asks for a
 * new password twice and stores it, and with one it checks the entry against it. Success returns
 * RESULT_OK with an extra flag naming which mode succeeded. Failure marks the field with an error
 * and keeps the screen open.
 */
package com.calvolix.videodownloader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calvolix.videodownloader.utils.Settings;

/**
 * A screen to set the app password or to log in with it.
 */
public class LoginActivity extends AppCompatActivity {

    // UI references.
    private TextView mLabel;
    private EditText mPasswordView;
    private EditText mPasswordViewConfirm;
    private View mLoginFormView;
    /**
     * Read once in onCreate; null selects setup mode, which decides the labels, the confirm field,
     * the button text and how attemptLogin behaves.
     */
    private String mCurPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Set up the login form.
        mCurPassword = Settings.getLoginPassword();
        mLabel = (TextView) findViewById(R.id.label);
        if(mCurPassword != null){
            mLabel.setText("Enter Password");
        }else{
            mLabel.setText("Set Password");
        }
        mPasswordView = (EditText) findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // In setup mode the done action on the first field is consumed but does nothing,
                // so the confirm field must be used.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    if(mCurPassword != null){
                        attemptLogin();
                    }
                    return true;
                }
                return false;
            }
        });

        mPasswordViewConfirm = (EditText) findViewById(R.id.confirm_password);
        // The confirm field is shown only in setup mode; otherwise it keeps whatever visibility
        // the layout gives it.
        if(mCurPassword == null){
            mPasswordViewConfirm.setVisibility(View.VISIBLE);
        }
        mPasswordViewConfirm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        Button mEmailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        if(mCurPassword == null){
            mEmailSignInButton.setText("SET PASSWORD");
        }
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
        mLoginFormView = findViewById(R.id.login_form);
    }

    /**
     * Setup example: "abc" and "abd" mark the confirm field with a mismatch error, an empty first
     * field is rejected, and "abc" twice stores it and returns LOGIN_PASSWORD_SET.
     */
    private void attemptLogin() {
        mPasswordView.setError(null);
        mPasswordViewConfirm.setError(null);
        if(mCurPassword == null){
            String password = mPasswordView.getText().toString();
            String passwordConfirmation = mPasswordViewConfirm.getText().toString();
            if(!password.isEmpty()){
                if(password.equals(passwordConfirmation)) {
                    Settings.setLoginPassword(password);
                    Intent intent = new Intent();
                    intent.putExtra("LOGIN_PASSWORD_SET", true);
                    setResult(RESULT_OK, intent);
                    finish();
                } else{
                    mPasswordView.setError(null);
                    mPasswordViewConfirm.setError("Password does not match");
                    mPasswordViewConfirm.requestFocus();
                }
            } else{
                mPasswordView.setError("Password cannot be empty");
                mPasswordView.requestFocus();
            }            
        }else{
            String password = mPasswordView.getText().toString();
            // Exact String.equals, so case and spaces count; a correct entry returns
            // LOGIN_SUCESSFULL.
            if (password.equals(mCurPassword)) {
                Intent intent = new Intent();
                intent.putExtra("LOGIN_SUCESSFULL", true);
                setResult(RESULT_OK, intent);
                finish();
            }else{
                mPasswordView.setError("Please enter correct password");
                mPasswordView.requestFocus();
            }            
        }
    }
}
