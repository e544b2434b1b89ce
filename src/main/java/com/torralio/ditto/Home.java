package com.torralio.ditto;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torralio.ditto.glucose.DashBoard;

/**
 * Sign-in screen. The e-mail and password are checked against User_Profile through the app's
 * provider; a match saves USERNAME and USERID in "Ditto" and opens DashBoard.
 */
public class Home extends Activity implements View.OnClickListener
{
	public static final Uri USER_URI = Uri.parse("content://com.example.ditto/User");

	private EditText edtEmail, edtPassword;
	private Button btnSignIn;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		edtEmail = (EditText) findViewById(R.id.edtEmail);
		edtPassword = (EditText) findViewById(R.id.edtPassword);
		btnSignIn = (Button) findViewById(R.id.btnSignIn);
		btnSignIn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		String email = edtEmail.getText().toString().trim();
		String password = edtPassword.getText().toString();

		Cursor c = getContentResolver().query(USER_URI, new String[]{"userID"},
				"email=? and password=?", new String[]{email, password}, null);
		if (c != null && c.moveToFirst()) {
			signIn(this, email, c.getString(0));
		} else {
			Toast.makeText(this, "Wrong e-mail or password", Toast.LENGTH_SHORT).show();
		}
		if (c != null) {
			c.close();
		}
	}

	/** Saves the login keys the other screens read and opens DashBoard. */
	static void signIn(Activity activity, String email, String userID)
	{
		activity.getSharedPreferences("Ditto", MODE_PRIVATE).edit()
				.putString("USERNAME", email)
				.putString("USERID", userID)
				.commit();
		activity.finish();
		activity.startActivity(new Intent(activity, DashBoard.class));
	}
}
