package com.aldatro.plancortevsproduccion;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.aldatro.framework.data.sqlite.SQLiteHelper;

import java.util.function.BooleanSupplier;

/**
 * Test helpers: the local database as a sync leaves it, and a wait for background work.
 */
public final class TestData {

    /** The dbconfig name file and the three tables that MainActivity and the settings read. */
    public static void createSyncedDatabase(Context context) throws Exception {
        SQLiteDatabase db = SQLiteHelper.createInstance(context, "PlanCorte").getWritableDatabase();
        db.execSQL("CREATE TABLE Trabajadores(Id INTEGER NOT NULL, Codigo TEXT, Id_Sujeto INTEGER, Version INTEGER NOT NULL DEFAULT (0), PRIMARY KEY(Id))");
        db.execSQL("CREATE TABLE Sujetos(Id INTEGER NOT NULL, Nombre TEXT, PrimerApellido TEXT, SegundoApellido TEXT, Version INTEGER NOT NULL DEFAULT (0), PRIMARY KEY(Id))");
        db.execSQL("CREATE TABLE TrabajadoresDatosComplementarios(Id INTEGER NOT NULL, Codigo TEXT NOT NULL, Valor TEXT, Version INTEGER NOT NULL DEFAULT (0), PRIMARY KEY(Id, Codigo))");
        db.execSQL("INSERT INTO Sujetos VALUES(11, ' Bruno ', 'Martín', 'Ruiz', 1), (12, 'Ana', 'García', 'López', 2), (13, 'Carla', 'Pérez', 'Sanz', 3)");
        db.execSQL("INSERT INTO Trabajadores VALUES(1, 'ENC01', 11, 4), (2, 'ENC02', 12, 5), (3, 'OP03', 13, 6)");
        db.execSQL("INSERT INTO TrabajadoresDatosComplementarios VALUES(1, 'ENC', 'SI', 7), (2, ' ENC ', ' SI ', 8), (3, 'ENC', 'NO', 9)");
        db.close();
    }

    /** Runs the main looper until the condition holds: AsyncTask works on a real thread. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
