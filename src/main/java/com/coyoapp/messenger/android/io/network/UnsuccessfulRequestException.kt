/*
 * One shared instance; its stack trace is taken when it is created, not on each throw.
 */
package com.coyoapp.messenger.android.io.network

object UnsuccessfulRequestException : Exception("Unsuccessful request")
