/*
 * Binder base that serves as its own interface and dispatches incoming calls: system codes go to
 * Binder, user codes are checked against the descriptor, then passed to an overridable hook.
 */
package com.google.android.gms.internal.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zaa extends Binder implements IInterface {
   private static zac helper;

   protected zaa(String interfaceDescriptor) {
      this.attachInterface(this, interfaceDescriptor);
   }

   public IBinder asBinder() {
      return this;
   }

   public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      boolean handled;
      // Codes above the last user transaction code are system transactions.
      if (code > IBinder.LAST_CALL_TRANSACTION) {
         handled = super.onTransact(code, data, reply, flags);
      } else {
         // Throws SecurityException when the caller's interface token differs from this binder's
         // descriptor.
         data.enforceInterface(this.getInterfaceDescriptor());
         handled = false;
      }

      return handled ? true : this.zaa(code, data, reply, flags);
   }

   /**
    * Returns false, so every code reports unhandled unless a subclass overrides this.
    */
   protected boolean zaa(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      return false;
   }
}
