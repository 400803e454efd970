/*
 * Carries one login or connection outcome, chosen from eLogin, as an event object whose type is
 * set once by the constructor and read back through getType.
 */
package com.mx.torvazo.Interceptor;

public class ILoginEvent
{
	/**
	 * 登录事件类型
	 */
	public enum eLogin
	{
		/**
		 * 链接成功
		 */
		on_connect_successful,
		/**
		 * 链接失败
		 */
		on_connect_fail,

		/**
		 * 登录成功
		 */
		on_login_successful,
		/**
		 * 登录失败
		 */
		on_login_fail,
		/**
		 * 注销,切换帐号
		 */
		on_login_out_2_loginactivity,

		/**
		 * 注销
		 */
		on_login_out, on_login_error,
	}
	private eLogin mType;

	public ILoginEvent(eLogin eType)
	{
		mType = eType;
	}

	public eLogin getType()
	{
		return mType;
	}
}
