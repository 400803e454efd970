/*
 * Declares an empty public class with no members of its own.
 */
package com.mx.torvazo.Interceptor;

public class PerfectOwnerInfo{	

}
