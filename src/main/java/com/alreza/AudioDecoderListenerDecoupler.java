/*
 * Moves decoder callbacks off the thread that delivers them and onto the thread running run(). The
 * object registers itself as the AudioDecoder's listener. Each callback queues a small call object
 * and then notifies _signal. run() waits while the queue is empty, then drains it in FIFO order
 * into the wrapped listener. Callbacks add and run() drains under the _methodQueue lock, so a
 * callback blocks while a drain and its listener calls are under way. An interrupt ends run(), and
 * finalize() later unregisters from the decoder.
 */
package com.alreza;

import java.util.concurrent.ConcurrentLinkedQueue;

public class AudioDecoderListenerDecoupler extends IAudioDecoderListener implements Runnable
{
	private IAudioDecoderListener _audioDecoderListener = null;
	private AudioDecoder _audioDecoder = null;
	/**
	 * Checked at the top of each run() loop, and set only by finalize().
	 */
	private boolean _done = false;
	/**
	 * This monitor is used only for wait/notify between the callbacks and run().
	 */
	private Object _signal = new Object();
	private ConcurrentLinkedQueue<MethodCall> _methodQueue = new ConcurrentLinkedQueue<MethodCall>();
	
	public AudioDecoderListenerDecoupler(AudioDecoder audioDecoder, IAudioDecoderListener audioDecoderListener)
	{
		_audioDecoder = audioDecoder;
		_audioDecoderListener = audioDecoderListener;
		
		// Callbacks can arrive before run() starts waiting. They stay queued, and run() delivers
		// them before it first waits.
		_audioDecoder.registerDecoderListener(this);
	}
	
	@Override
	public void finalize() 
	{
		// Runs only once the thread running run() has ended, as an interrupt ends it, since that
		// thread holds this object.
		_done = true;
		
		_audioDecoder.unRegisterDecoderListener(this);
	}

	@Override
	public void onResetComplete() 
	{
		synchronized (_methodQueue) 
		{
			_methodQueue.add(new onResetCompleteCall());
		}
		
		synchronized (_signal) 
		{
			// notify() wakes only a thread already waiting. One that is draining finds the new
			// item before it waits again.
			_signal.notify();
		}
	}

	@Override
	public void onStartIdle() 
	{
		// This keeps the same queue-then-notify order as onResetComplete. Notifying first could
		// let run() recheck an empty queue after the notify and wait with the call still pending.
		synchronized (_methodQueue) 
		{
			_methodQueue.add(new onStartIdleCall());
		}
		
		synchronized (_signal) 
		{
			_signal.notify();
		}
	}

	@Override
	public void onStartListening() 
	{
		synchronized (_methodQueue) 
		{
			_methodQueue.add(new onStartListeningCall());
		}
		
		synchronized (_signal) 
		{
			_signal.notify();
		}
	}

	@Override
	public void onProcessorEvent(String sender,
			IProcessorEventParamsNative params) 
	{
		synchronized (_methodQueue) 
		{
			_methodQueue.add(new onProcessorEventCall(sender, params));
		}
		
		synchronized (_signal) 
		{
			_signal.notify();
		}
	}

	@Override
	public void onProcessorStatusChanged(String sender,	IProcessorStatusParamsNative params) 
	{
		synchronized (_methodQueue) 
		{
			_methodQueue.add(new onProcessorStatusChangedCall(sender, params));
		}
		
		synchronized (_signal) 
		{
			_signal.notify();
		}
	}

	@Override
	public void onNTPRequired() 
	{
		synchronized (_methodQueue) 
		{
			_methodQueue.add(new onNTPRequiredCall());
		}
		
		synchronized (_signal) 
		{
			_signal.notify();
		}
	}

	@Override
	public void onFailed(FailureParamsNative params) 
	{
		synchronized (_methodQueue) 
		{
			_methodQueue.add(new onFailedCall(params));
		}
		
		synchronized (_signal) 
		{
			_signal.notify();
		}
	}

	@Override
	public void onAudioSupport(int sampleRate) 
	{
		synchronized (_methodQueue) 
		{
			_methodQueue.add(new onAudioSupportCall(sampleRate));
		}
		
		synchronized (_signal) 
		{
			_signal.notify();
		}
		
	}

	@Override
	public void run() 
	{
		while (!_done)
		{
			try 
			{
				synchronized(_signal)
				{
					// Waits only while nothing is queued: a callback queues its call before it
					// takes this lock to notify.
					if (_methodQueue.isEmpty())
						_signal.wait();
				}
			} 
			catch (InterruptedException e) 
			{
				// An interrupt ends delivery.
				return;
			}
			
			// A wake-up that finds the queue empty skips this loop and returns to waiting.
			synchronized(_methodQueue)
			{
				while (!_methodQueue.isEmpty())
				{
					// poll() cannot return null here: only this loop removes items, and it holds
					// the same lock that guards every add.
					_methodQueue.poll().DoCall();
				}
			}
		}
	}

	//--- Thread Helpers ----------------------------------------------------------------------------------------

	private interface MethodCall
	{
		void DoCall();
	}

	/**
	 * Each call class captures one callback and its arguments, and DoCall replays it on the
	 * wrapped listener.
	 */
	private class onResetCompleteCall implements MethodCall
	{
		public void DoCall()
		{
			_audioDecoderListener.onResetComplete();
		}
	}

	private class onStartIdleCall implements MethodCall
	{
		public void DoCall()
		{
			_audioDecoderListener.onStartIdle();
		}
	}

	private class onStartListeningCall implements MethodCall
	{
		public void DoCall()
		{
			_audioDecoderListener.onStartListening();
		}
	}

	private class onNTPRequiredCall implements MethodCall
	{
		public void DoCall()
		{
			_audioDecoderListener.onNTPRequired();
		}
	}

	/**
	 * Keeps the sender and params references as passed, so the listener later receives the same
	 * objects on the run() thread.
	 */
	private class onProcessorEventCall implements MethodCall
	{
		private String _sender = null;
		private IProcessorEventParamsNative _params = null;
		
		onProcessorEventCall(String sender, IProcessorEventParamsNative params)
		{
			_sender = sender;
			_params = params;
		}
		
		public void DoCall()
		{
			_audioDecoderListener.onProcessorEvent(_sender, _params);
		}
	}

	private class onProcessorStatusChangedCall implements MethodCall
	{
		private String  _sender = null;
		private IProcessorStatusParamsNative _params = null;
		
		onProcessorStatusChangedCall(String sender, IProcessorStatusParamsNative params)
		{
			_sender = sender;
			_params = params;
		}
		
		public void DoCall()
		{
			_audioDecoderListener.onProcessorStatusChanged(_sender, _params);
		}
	}

	private class onFailedCall implements MethodCall
	{
		private FailureParamsNative _params = null;
		
		onFailedCall(FailureParamsNative params)
		{
			_params = params;
		}
		
		public void DoCall()
		{
			_audioDecoderListener.onFailed(_params);
		}
	}

	/**
	 * The sample rate is captured as an int when the callback arrives.
	 */
	private class onAudioSupportCall implements MethodCall
	{
		private int _sampleRate = 0;
		
		onAudioSupportCall(int sampleRate)
		{
			_sampleRate = sampleRate;
		}
		
		public void DoCall()
		{
			_audioDecoderListener.onAudioSupport(_sampleRate);
		}
	}
}
