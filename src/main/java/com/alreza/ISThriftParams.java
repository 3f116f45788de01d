/*
 * Carries one Thrift-serialized message as a byte array tagged with its ThriftMsgType, so it can
 * travel as processor event params. Messages come in three ways: from a type code plus bytes, from
 * a ThriftParamsNative whose byte vector is copied, or from a Java Thrift object serialized
 * through its reflective write method. They leave either as a new native object through makeNative
 * or as a decoded Thrift object through returnMessageOfType. TypeMap, filled once in the static
 * block, links each message type to the generated class used in both directions.
 */
package com.alreza;

import com.alreza.thrift.generated.AudioSignal;
import com.alreza.thrift.generated.BackgroundData;
import com.alreza.thrift.generated.CodewordSignal;
import com.alreza.thrift.generated.ContentSignal;
import com.alreza.thrift.generated.DownloadStatusSignal;
import com.alreza.thrift.generated.EventData;
import com.alreza.thrift.generated.EventSignal;
import com.alreza.thrift.generated.LogSignal;
import com.alreza.thrift.generated.NotificationData;
import com.alreza.thrift.generated.PartialCodewordSignal;
import com.alreza.thrift.generated.PowerDetectorMsg;
import com.alreza.thrift.generated.ThriftMsgType;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TMemoryBuffer;
import org.apache.thrift.transport.TTransportException;

public class ISThriftParams extends ProcessorEventParams
{
    private static String TAG = "ThriftParams";

    private byte[] mData;
    private ThriftMsgType mMsgType;
    private String mDescription;

    /**
     * Types missing from this map, such as Invalid, can be neither written from an object nor read
     * back into one.
     */
    private static HashMap<ThriftMsgType, Class<?>> TypeMap;
    static
    {
        TypeMap = new HashMap<ThriftMsgType, Class<?>>();
        TypeMap.put(ThriftMsgType.EventData, EventData.class);
        TypeMap.put(ThriftMsgType.EventSignal, EventSignal.class);
        TypeMap.put(ThriftMsgType.PartialCodewordSignal, PartialCodewordSignal.class);
        TypeMap.put(ThriftMsgType.DownloadStatusSignal, DownloadStatusSignal.class);
        TypeMap.put(ThriftMsgType.ContentSignal, ContentSignal.class);
        TypeMap.put(ThriftMsgType.PowerDetectorMsg, PowerDetectorMsg.class);
        TypeMap.put(ThriftMsgType.LogSignal, LogSignal.class);
        TypeMap.put(ThriftMsgType.CodewordSignal, CodewordSignal.class);
        TypeMap.put(ThriftMsgType.AudioSignal, AudioSignal.class);
        TypeMap.put(ThriftMsgType.NotificationData, NotificationData.class);
        TypeMap.put(ThriftMsgType.BackgroundData, BackgroundData.class);
    }

    public ISThriftParams(int MsgType, byte[] data)
    {
        mData = null;
        mMsgType = ThriftMsgType.Invalid;
        // If data is null, the type stays Invalid whatever MsgType says. Unknown codes become
        // Invalid, not null.
        ThriftMsgType type = ThriftMsgType.findByValue(MsgType);
        init(type == null ? ThriftMsgType.Invalid : type, data);
    }

    public ISThriftParams(ThriftParamsNative nativeParams)
    {
        mMsgType = ThriftMsgType.Invalid;
        mData = null;
        ByteVec nData = nativeParams.getMData();
        if(nData != null)
        {
            // The native vector is copied element by element into a new Java array, so mData does
            // not share storage with the native object.
            mData = new byte[(int)nData.size()];
            for(int i = 0; i < mData.length; ++i)
            {
                mData[i] = nData.get(i);
            }
        }

        // Unlike the other constructors, this one does not go through init, so the native type
        // code is kept even when the native data is null.
        ThriftMsgType type = ThriftMsgType.findByValue(nativeParams.getMMsgType());
        if(type == null)
        {
            mMsgType = ThriftMsgType.Invalid;
        } else
        {
            mMsgType = type;
        }
    }

    public ISThriftParams(Object message)
    {
        mData = null;
        mMsgType = ThriftMsgType.Invalid;
        // The fields start as Invalid and null, and they change only if a matching class is found
        // and its write succeeds.
        init(ThriftMsgType.Invalid, null);

        TMemoryBuffer transport = newBuffer(0);
        TBinaryProtocol protocol = new TBinaryProtocol(transport);
        boolean written = false;
        // Only the first entry whose class accepts the message, in the map's iteration order, is
        // tried; the break ends the loop whether or not writing succeeded.
        for(Map.Entry<ThriftMsgType, Class<?>> entry : TypeMap.entrySet())
        {
            if(entry.getValue().isInstance(message))
            {
                try
                {
                    // The write method is looked up on the message's runtime class and called with
                    // the binary protocol, which fills the memory buffer that init then stores.
                    Method write = message.getClass().getMethod("write", TProtocol.class);
                    write.invoke(message, protocol);
                    init(entry.getKey(), transport.getArray());
                    written = true;
                } catch (Exception e)
                {
                    com.alreza.log.Logger.wtf(TAG, "No write method in class");
                    e.printStackTrace();
                }
                break;
            }
        }

        if(!written)
        {
            com.alreza.log.Logger.warn(TAG, "Could not write message to ISThriftParams ");
        }
    }

    /**
     * Keeps the two fields paired: a null array always forces Invalid, so init(EventData, null)
     * leaves the type Invalid and the data null.
     */
    private void init(ThriftMsgType MsgType, byte[] data)
    {
        if(data != null)
        {
            mMsgType = MsgType;
            mData = data;
        } else
        {
            mMsgType = ThriftMsgType.Invalid;
            mData = null;
        }
    }

    public ThriftMsgType getType()
    {
        return mMsgType;
    }

    public int getTypeAsInt()
    {
        return mMsgType.getValue();
    }

    public byte[] getBytes()
    {
        return mData;
    }

    /**
     * The ByteVec is sized to mData.length and filled index by index; the no-argument
     * ThriftParamsNative constructor makes a native object owned by the returned wrapper.
     */
    public ThriftParamsNative makeNative()
    {
        ByteVec nData = new ByteVec(mData.length);
        for (int i = 0; i < mData.length; i++)
        {
            nData.set(i, mData[i]);
        }
        ThriftParamsNative nativeParams = new ThriftParamsNative();
        nativeParams.setMData(nData);
        nativeParams.setMMsgType(mMsgType.getValue());
        return nativeParams;
    }

    public Object returnMessageOfType(ThriftMsgType msgType)
    {
        // A type mismatch returns null before any decoding; for example, params holding an
        // EventSignal and asked for EventData give null.
        if(this.mMsgType != msgType)
        {
            return null;
        }

        // The stored bytes are written into a new memory buffer so the binary protocol can read
        // them back.
        TMemoryBuffer buffer = newBuffer(mData.length);
        buffer.write(mData, 0, mData.length);
        TBinaryProtocol prot = new TBinaryProtocol(buffer);

        if(TypeMap.containsKey(msgType))
        {
            try
            {
                Class<?> cls = TypeMap.get(msgType);
                // A new instance of the mapped class is filled by its read method; any failure,
                // such as no default constructor, no read method or bytes that do not parse, is
                // logged and ends in null.
                Object entityObject = cls.newInstance();
                Method read = cls.getMethod("read", TProtocol.class);
                read.invoke(entityObject, prot);

                return entityObject;
            } catch (Exception e)
            {
                com.alreza.log.Logger.warn(TAG,
                        "Explosion in reading message of type " + msgType + " in ThriftParams::returnMessageOfType");
                e.printStackTrace();
            }

        } else
        {
            com.alreza.log.Logger.warn(TAG, "Unexpected message type " + msgType + " in ThriftParams::returnMessageOfType");
        }

        return null;
    }

    /**
     * libthrift's memory buffer declares TTransportException, which it throws only past the
     * largest message size.
     */
    private static TMemoryBuffer newBuffer(int size)
    {
        // The checked exception is rethrown unchecked, so callers need no try block.
        try
        {
            return new TMemoryBuffer(size);
        } catch (TTransportException e)
        {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String GetParamsDescription()
    {
        return mDescription;
    }
}
