package com.alreza;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Re-delivers decoder callbacks to the wrapped listener on whichever thread runs run(), in arrival
 * order. Each call object captures its arguments when it is queued.
 */
public class AudioDecoderListenerDecoupler extends IAudioDecoderListener implements Runnable
{
	private IAudioDecoderListener _audioDecoderListener = null;
	private AudioDecoder _audioDecoder = null;
	private boolean _done = false;
	private Object _signal = new Object();
	private ConcurrentLinkedQueue<MethodCall> _methodQueue = new ConcurrentLinkedQueue<MethodCall>();
	
	public AudioDecoderListenerDecoupler(AudioDecoder audioDecoder, IAudioDecoderListener audioDecoderListener)
	{
		_audioDecoder = audioDecoder;
		_audioDecoderListener = audioDecoderListener;
		
		// Callbacks can arrive before run() starts waiting. Their notify is then lost, and they
		// stay queued until the next signal.
		_audioDecoder.registerDecoderListener(this);
	}
	
	@Override
	public void finalize() 
	{
		// run() reads this flag only after a wake-up, so the loop stays blocked in wait() until
		// another callback signals.
		_done = true;
		
		_audioDecoder.unRegisterDecoderListener(this);
	}

	@Override
	public void onResetComplete() 
	{
		// run() holds this lock while it invokes the listener. A callback therefore blocks until
		// the current drain finishes.
		synchronized (_methodQueue) 
		{
			_methodQueue.add(new onResetCompleteCall());
		}
		
		synchronized (_signal) 
		{
			// notify() wakes only a thread already waiting. A signal sent while run() is draining
			// is lost, so the new item waits for the following callback.
			_signal.notify();
		}
	}

	@Override
	public void onStartIdle() 
	{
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
					// An interrupt does not end the loop. It only causes an early drain.
					_signal.wait();
				}
			} 
			catch (InterruptedException e) 
			{
			}
			
			synchronized(_methodQueue)
			{
				while (!_methodQueue.isEmpty())
				{
					// Listener exceptions propagate out of run() and end delivery for every later
					// callback.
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
