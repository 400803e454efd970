/*
 * Collects an account, a password and a real name from three text fields. When all three are
 * non-empty after trimming, it starts a RegistAccout task with them; otherwise it shows a message
 * naming the first empty field and stops.
 */
package com.mx.torvazo.ngt.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.campus.activity.BaseActivity;
import com.mx.torvazo.asynctask.RegistAccout;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.utils.PreferencesUtils;

/**
 * 
 * @ClassName: RegisterActivity
 * @Description: 注册类
 */
public class RegisterActivity extends BaseActivity
{
	private EditText mAccouEditText;
	private EditText mPasswordEditText;
	private EditText mRealNameEditText;
	private Button mCreateUserButton;
	private ProgressDialog mProgressDialog;
	
	/**
	 * One listener instance is shared. onClick compares the clicked view by identity with
	 * mCreateUserButton, so any other view given this listener does nothing.
	 */
	private final View.OnClickListener mClickListener = new MyOnClickListener();
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_create_accout );
		mCreateUserButton = (Button)findViewById( R.id.create_user );
		mCreateUserButton.setOnClickListener( mClickListener );
		mAccouEditText = (EditText)findViewById( R.id.accout );
		mPasswordEditText = (EditText)findViewById( R.id.password );
		mRealNameEditText = (EditText)findViewById( R.id.realname );
	}
	
	private class MyOnClickListener implements View.OnClickListener
	{
		
		@Override
		public void onClick( View v )
		{
			if( v == mCreateUserButton )
			{
				createAccout();
			}
		}
	}
	
	
	/**
	 * Checks the fields in the order account, password, name, so only the first empty one is
	 * reported; for example, a blank account and a blank password show just the account message.
	 * Input made only of spaces counts as empty because of trim.
	 */
	private void createAccout()
	{
		String accout = mAccouEditText.getText().toString().trim();
		String password = mPasswordEditText.getText().toString().trim();
		String name = mRealNameEditText.getText().toString().trim();
		if( accout == null || accout.length() == 0 )
		{
			PreferencesUtils.showMsg( this, "帐号不能为空" );
			return;
		}
		else if( password == null || password.length() == 0 )
		{
			PreferencesUtils.showMsg( this, "密码不能为空" );
			return;
		}
		else if( name == null || name.length() == 0 )
		{
			PreferencesUtils.showMsg( this, "姓名不能为空" );
			return;
		}
		else
		{
			// The trimmed values and this activity are passed to the task's constructor; execute
			// receives an empty string.
			new RegistAccout( accout,
					password, name, this ).execute( "" );
		}
	}
}
