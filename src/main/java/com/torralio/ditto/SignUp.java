/*
 * Checks that both fields are filled in and that the trimmed e-mail has no profile row yet. It
 * then inserts the new profile with isSynced 0 and reads the userID the provider gave the new row.
 * That id goes to Home.signIn, which stores the login keys and opens DashBoard.
 */
package com.torralio.ditto;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Registration. The new user's row goes into User_Profile through the app's provider, then the
 * user is signed in as Home does.
 */
public class SignUp extends Activity implements View.OnClickListener
{
	private EditText edtEmail, edtPassword, edtFirstName, edtLastName;
	private Button btnSignUp;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);

		edtEmail = (EditText) findViewById(R.id.edtEmail);
		edtPassword = (EditText) findViewById(R.id.edtPassword);
		edtFirstName = (EditText) findViewById(R.id.edtFirstName);
		edtLastName = (EditText) findViewById(R.id.edtLastName);
		btnSignUp = (Button) findViewById(R.id.btnSignUp);
		btnSignUp.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		String email = edtEmail.getText().toString().trim();
		String password = edtPassword.getText().toString();

		if (email.length() == 0 || password.length() == 0) {
			Toast.makeText(this, "Enter your e-mail and password", Toast.LENGTH_SHORT).show();
			return;
		}
		// The lookup runs before the insert, so registering the same trimmed e-mail twice stops
		// here. The e-mail is trimmed but the password is stored exactly as typed, which is also
		// how Home compares it.
		if (userID(email) != null) {
			Toast.makeText(this, "This e-mail is already registered", Toast.LENGTH_SHORT).show();
			return;
		}

		ContentValues values = new ContentValues();
		values.put("email", email);
		values.put("password", password);
		values.put("firstName", edtFirstName.getText().toString().trim());
		values.put("lastName", edtLastName.getText().toString().trim());
		values.put("isSynced", 0);
		getContentResolver().insert(Home.USER_URI, values);

		// The values put above contain no userID, so the id is read back from the provider after
		// the insert.
		Home.signIn(this, email, userID(email));
	}

	/** The userID of the row with this e-mail, or null when there is none. */
	private String userID(String email)
	{
		Cursor c = getContentResolver().query(Home.USER_URI, new String[]{"userID"}, "email=?",
				new String[]{email}, null);
		// Only the first matching row counts; no match gives null, which onClick takes to mean the
		// e-mail is free.
		String id = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return id;
	}
}
