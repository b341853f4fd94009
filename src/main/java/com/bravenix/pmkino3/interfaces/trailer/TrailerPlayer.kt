/*
 * Contract for a trailer player: onCreate hands over a view provider, a state listener and a URL,
 * canHandle tests a URL, and the other methods pass on lifecycle, input and screen events.
 */
package com.bravenix.pmkino3.interfaces.trailer

import android.content.Intent
import android.view.MotionEvent

interface TrailerPlayer {
	fun onCreate(viewProvider: TrailerViewProvider, stateListener: TrailerStateListener, url: String)
	fun canHandle(url: String): Boolean
	fun startPlayback(url: String)
	fun onStart()
	fun onStop()
	fun onDestroy()
	fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
	fun setTitle(title: String?)
	fun onTouchEvent(event: MotionEvent?): Boolean
	fun onScreenSizeChanged(width: Int, height: Int)
}
