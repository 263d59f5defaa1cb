/*
 * Base lifecycle for an asynchronous request that has two states, Idle and Requesting. start moves
 * the request from Idle to Requesting, builds a Handler whose callback feeds each message's result
 * to resultFinished, and hands that Handler to startCore. The subclass then either calls
 * postResult or sends a message to the handler itself. resultFinished returns the state to Idle,
 * notifies the listener and calls cleanUpCore; cancel does the same without notifying.
 */
package com.melnevex.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public abstract class ObRequestContext<E> {
	protected Context _context;
	private Handler _handler;
	private Message _postedResultMessage;
	private boolean _posted;
	protected ObRequestListener<E> _listener;
	private State _state = State.Idle;

	public boolean isRequesting() {
		return this._state == State.Requesting;
	}

	public void start(Context context) {
		if (_state == State.Idle) {
			_context = context;
			_state = State.Requesting;

			// The Handler(Callback) constructor binds to the looper of the thread that called
			// start, so results are delivered on that thread.
			_handler = new Handler(new Handler.Callback() {

				@SuppressWarnings("unchecked")
				@Override
				public boolean handleMessage(Message msg) {
					resultFinished((ObRequestResult<E>) msg.obj);
					return false;
				}
			});

			startCore(_handler);
		}
	}

	public synchronized void cancel() {
		if (_state == State.Requesting) {
			cancelCore();

			// Only the message created by postResult is tracked here, so this removes that message
			// and not any message a subclass sent to the handler directly.
			if (_postedResultMessage != null) {
				_handler.removeMessages(_postedResultMessage.what,
						_postedResultMessage.obj);
			}

			_posted = false;
			_state = State.Idle;

			cleanUpCore();
		}
	}

	protected abstract void startCore(Handler handler);

	protected abstract void cancelCore();

	protected void cleanUpCore() {
	}

	protected synchronized void resultFinished(ObRequestResult<E> result) {
		if (_state == State.Requesting) {

			_state = State.Idle;
			_listener.requestDidFinishedWithResult(result);

			_posted = false;

			cleanUpCore();
		} else {
			// Reached when a result arrives while the state is Idle, for example a second delivery
			// for the same start.
			throw new IllegalStateException("resultFinished more then one");
		}
	}

	protected synchronized void postResult(ObRequestResult<E> result) {
		// A result posted while Idle, such as after cancel, is silently dropped; a second post
		// within one start throws.
		if (_state != State.Idle) {
			if (!_posted) {
				_posted = true;

				_postedResultMessage = new Message();
				_postedResultMessage.obj = result;

				_handler.sendMessage(_postedResultMessage);
			} else {
				throw new IllegalStateException("postResult more then one");
			}
		}
	}

	public void setListener(ObRequestListener<E> listener) {
		_listener = listener;
	}

	public enum State {
		Requesting, Idle
	}

}
