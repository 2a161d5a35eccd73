/*
 * Binder IPC contract for a friend service with six calls: suggestions for a set of contacts,
 * sending, listing, confirming and ignoring friend requests, and opening a profile. Stub runs in
 * the serving process: onTransact checks the interface token, unmarshals the arguments, calls the
 * abstract method and writes the result. Proxy runs in the client: each method writes the token
 * and arguments into pooled Parcels, calls transact with the matching code, rethrows any remote
 * exception and reads the result. Both sides depend on the same transaction codes and on the same
 * order of every write and read.
 */
package com.htc.peopleyouknow;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPeopleYouKnowService extends IInterface {
    /**
     * resultCode acts as an out parameter: only its length is sent, and the ints the service fills
     * in are copied back into the caller's array after the call.
     */
    FriendSuggestion[] getFriendSuggestion(final ContactData[] srcContacts, final int[] resultCode) throws RemoteException;
    /**
     * The four single-UID calls each send one String and get one int back from the service.
     */
    int requestFriend(final String friendUID) throws RemoteException;
    FriendRequest[] getFriendRequest(final int[] resultCode) throws RemoteException;
    int confirmFriendRequest(final String friendUID) throws RemoteException;
    int IgnoreFriendRequest(final String friendUID) throws RemoteException;
    int openProfile(final String friendUID) throws RemoteException;
    
    public static abstract class Stub extends Binder implements IPeopleYouKnowService {
        private static final String DESCRIPTOR = "com.htc.peopleyouknow.IPeopleYouKnowService";
        
        /**
         * Codes are numbered by position from FIRST_CALL_TRANSACTION; client and service must
         * share this numbering, or a call runs the wrong method.
         */
        static final int TRANSACTION_getFriendSuggestion = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_requestFriend = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getFriendRequest = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_confirmFriendRequest = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_IgnoreFriendRequest = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_openProfile = IBinder.FIRST_CALL_TRANSACTION + 5;

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface in asInterface can
            // hand it back directly to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.htc.peopleyouknow.IPeopleYouKnowService interface,
         * generating a proxy if needed.
         */
        public static IPeopleYouKnowService asInterface(IBinder obj) {
            if ((obj==null)) {
                return null;
            }
            // A caller in the same process gets the Stub itself and skips marshalling; any other
            // binder is wrapped in a Proxy that forwards calls through transact.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IPeopleYouKnowService))) {
                return ((IPeopleYouKnowService)iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,int flags) throws android.os.RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                // A descriptor query is answered without reading any arguments or checking the
                // token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;  
                }    
                case TRANSACTION_getFriendSuggestion: {
                	// enforceInterface throws if the parcel's token is not DESCRIPTOR, so no
                	// argument is read from a parcel meant for another interface.
                	data.enforceInterface(descriptor);
                	ContactData[] _arg0;
                	_arg0 = data.createTypedArray(ContactData.CREATOR);
                	int[] _arg1;
                	// The Proxy sends -1 for a null array and otherwise its length; a non-negative
                	// length yields a fresh zero-filled array for the implementation to fill. For
                	// example, length 1 becomes new int[1].
                	int _arg1_length = data.readInt();
                	if( _arg1_length < 0 )
                		_arg1 = null;
                	else
                		_arg1 = new int[_arg1_length];                		
                	FriendSuggestion[] _result = getFriendSuggestion(_arg0,_arg1);
                	reply.writeNoException();
                	// The result array is written before the out ints, so the Proxy must read the
                	// suggestions first and then the int array.
                	reply.writeTypedArray(_result,android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                	reply.writeIntArray(_arg1);
                	return true;
                }	
                
                case TRANSACTION_requestFriend : {
                	data.enforceInterface(descriptor);
                	String _arg0 = data.readString();
                	int _result = requestFriend(_arg0);
                	reply.writeNoException();
                	reply.writeInt(_result);
                	return true;
                }
                case TRANSACTION_getFriendRequest : {
                	data.enforceInterface(descriptor);
                	int[] _arg0;
                	int _arg0_length = data.readInt();
                	// Same length convention as getFriendSuggestion: -1 means the caller passed
                	// null, anything else sizes a new array the implementation fills.
                	if( _arg0_length < 0 )
                		_arg0 = null;
                	else
                		_arg0 = new int[_arg0_length];  
                	FriendRequest[] _result = getFriendRequest(_arg0);
                	reply.writeNoException();
                	reply.writeTypedArray(_result,android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                	// The filled status array goes after the request array; the Proxy reads them
                	// in that order.
                	reply.writeIntArray(_arg0);
                	return true;        	
                }
                case TRANSACTION_confirmFriendRequest : {
                	data.enforceInterface(descriptor);
                	String _arg0 = data.readString();
                	int _result = confirmFriendRequest(_arg0);
                	reply.writeNoException();
                	reply.writeInt(_result);
                	return true;         	
                }
                case TRANSACTION_IgnoreFriendRequest : {
                	data.enforceInterface(descriptor);
                	String _arg0 = data.readString();
                	int _result = IgnoreFriendRequest(_arg0);
                	reply.writeNoException();
                	reply.writeInt(_result);
                	return true;         	
                }
                case TRANSACTION_openProfile : {
                	data.enforceInterface(descriptor);
                	String _arg0 = data.readString();
                	int _result = openProfile(_arg0);
                	reply.writeNoException();
                	reply.writeInt(_result);
                	return true;        	
                }
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        
        /**
         * Client-side forwarder around the remote binder; flags 0 makes each transact a two-way
         * call that waits for the reply.
         */
        private static class Proxy implements IPeopleYouKnowService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Returns the same token that every request writes first.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public FriendSuggestion[] getFriendSuggestion(final ContactData[] srcContacts, final int[] resultCode)
                    throws RemoteException {
                // Both Parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                FriendSuggestion[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedArray(srcContacts,0);
                    // Only the array length crosses to the service, never its contents; -1 stands
                    // for a null array.
                    if( resultCode == null )
                    	_data.writeInt(-1);	
                    else
                    	_data.writeInt(resultCode.length);
                    mRemote.transact(Stub.TRANSACTION_getFriendSuggestion, _data, _reply, 0);
                    // Rethrows an exception the Stub reported instead of a normal reply, before
                    // any result is read.
                    _reply.readException();
                    _result = _reply.createTypedArray(FriendSuggestion.CREATOR);
                    // Copies the returned ints into the caller's array in place;
                    // Parcel.readIntArray requires the reply length to equal resultCode.length.
                    _reply.readIntArray(resultCode);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

			@Override
			public int requestFriend(final String friendUID) throws RemoteException {
	            Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            int _result;
	            try {
	                _data.writeInterfaceToken(DESCRIPTOR);
	                // The UID is the only argument; the service reads it with readString and
	                // answers with one int, the pattern shared by the other single-UID calls.
	                _data.writeString(friendUID);
	                mRemote.transact(Stub.TRANSACTION_requestFriend, _data, _reply, 0);
	                _reply.readException();
	                _result = _reply.readInt();
	            } finally {
	                _reply.recycle();
	                _data.recycle();
	            }
	            return _result;				
			}

			@Override
			public FriendRequest[] getFriendRequest(final int[] resultCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                FriendRequest[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends only the array length, or -1 for null, so the Stub can allocate an
                    // array of the same size.
                    if( resultCode == null )
                    	_data.writeInt(-1);	
                    else
                    	_data.writeInt(resultCode.length);
                    mRemote.transact(Stub.TRANSACTION_getFriendRequest, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArray(FriendRequest.CREATOR);
                    // The request array is read before the status ints, matching the Stub's write
                    // order.
                    _reply.readIntArray(resultCode);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;							
			}

			@Override
			public int confirmFriendRequest(final String friendUID) throws RemoteException {
	            Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            int _result;
	            try {
	                _data.writeInterfaceToken(DESCRIPTOR);
	                _data.writeString(friendUID);
	                mRemote.transact(Stub.TRANSACTION_confirmFriendRequest, _data, _reply, 0);
	                _reply.readException();
	                _result = _reply.readInt();
	            } finally {
	                _reply.recycle();
	                _data.recycle();
	            }
	            return _result;								
			}
			
			@Override
			public int IgnoreFriendRequest(final String friendUID) throws RemoteException {
	            Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            int _result;
	            try {
	                _data.writeInterfaceToken(DESCRIPTOR);
	                _data.writeString(friendUID);
	                mRemote.transact(Stub.TRANSACTION_IgnoreFriendRequest, _data, _reply, 0);
	                _reply.readException();
	                _result = _reply.readInt();
	            } finally {
	                _reply.recycle();
	                _data.recycle();
	            }
	            return _result;							
			}
			
			@Override
			public int openProfile(final String friendUID) throws RemoteException {
	            Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            int _result;
	            try {
	                _data.writeInterfaceToken(DESCRIPTOR);
	                _data.writeString(friendUID);
	                // Each single-UID method differs only in the transaction code passed here.
	                mRemote.transact(Stub.TRANSACTION_openProfile, _data, _reply, 0);
	                _reply.readException();
	                _result = _reply.readInt();
	            } finally {
	                _reply.recycle();
	                _data.recycle();
	            }
	            return _result;							
			}			
        }
    } 
}
