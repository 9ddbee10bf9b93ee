package raltedex.plastistrech.Utilidades;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayOutputStream;

/**
 * Photo of a new client: choosing camera or gallery, scaling, and Base64 for the upload. The
 * result reaches the activity's onActivityResult.
 */
public class loadphoto {

    private static final int COD_CAMARA = 10;
    private static final int COD_GALERIA = 20;

    private final Activity activity;

    public loadphoto(Activity activity) {
        this.activity = activity;
    }

    public void dialogoEleccionFoto() {
        final String[] opciones = {"Tomar foto", "Elegir de la galería"};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Foto del cliente");
        builder.setItems(opciones, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // The camera returns a thumbnail bitmap in the "data" extra.
                    activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), COD_CAMARA);
                } else {
                    // The gallery returns a content URI.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    activity.startActivityForResult(intent, COD_GALERIA);
                }
            }
        });
        builder.setNegativeButton("Cancelar", null);
        builder.create().show();
    }

    /**
     * Scales the image so that its longer side is at most max, keeping its proportions. A smaller
     * image is returned as it is, and so is a null one (an unreadable gallery file).
     */
    public Bitmap RenderImagen(Bitmap bitmap, int max) {
        if (bitmap == null || (bitmap.getWidth() <= max && bitmap.getHeight() <= max)) {
            return bitmap;
        }
        float escala = (float) max / Math.max(bitmap.getWidth(), bitmap.getHeight());
        int ancho = Math.max(1, Math.round(bitmap.getWidth() * escala));
        int alto = Math.max(1, Math.round(bitmap.getHeight() * escala));
        return Bitmap.createScaledBitmap(bitmap, ancho, alto, true);
    }

    /**
     * The bitmap as a Base64 JPEG string, or "" when there is no photo.
     */
    public String getStringImagen(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, salida);
        return Base64.encodeToString(salida.toByteArray(), Base64.NO_WRAP);
    }
}
