package com.htc.people;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The migration tool binds the service by its action and asks it to migrate; with no old dialer data there is nothing to move. */
@RunWith(RobolectricTestRunner.class)
public class DialerMigrationServiceTest {

    @Test
    public void migrationBindsAndAnswers() throws Exception {
        Intent bind = new Intent("com.htc.htcmigration.IMigrationService").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(DialerMigrationService.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveService(bind, 0).serviceInfo.name);
        IBinder binder = Robolectric.buildService(DialerMigrationService.class, bind).create().get().onBind(bind);
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.htc.htcmigration.IMigrationService");
        data.writeString("com.htc.htcdialer");
        binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
        reply.readException();
        assertEquals(0, reply.readInt());
    }
}
