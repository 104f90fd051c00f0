package app.ui;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;

/**
 * Hosts the camera preview surface: it relays surface lifecycle events to the camera and lays out
 * its first child centred, at the preview's aspect ratio.
 */
class CameraPreview extends ViewGroup implements SurfaceHolder.Callback
{
  // TAG para debug

  private final String tag = CameraPreview.class.getSimpleName();

  // Propiedades
  String statusText = "";

  SurfaceHolder surfaceHolder;
  SurfaceView surfaceView;

  Camera camera;

  List supportedPreviewSizes;
  Camera.Size previewSize;

  /*
   * Constructor para el componente de vista previa de la camara
   */
  CameraPreview(Context context, SurfaceView surfaceView)
  {
    super(context);

    this.surfaceView = surfaceView;

    // Inicializamos el surfaceHolder
    this.surfaceHolder = surfaceView.getHolder();
    this.surfaceHolder.addCallback(this);
    // Older Android versions need the push-buffer type for a camera preview surface. Newer ones
    // set it themselves and ignore this call.
    this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
  }

  /*
   * Busca el resolucion optima encuadrando la relacion de aspecto con la pantalla del dispositivo
   */
  private Camera.Size getOptimalPreviewSize(List sizes, int w, int h)
  {
    // In the first pass, a size is kept only if its width/height ratio is within 0.1 of the
    // target. Example: a 1920x1080 target gives 1.778, so 1280x720 (1.778) passes and 640x480
    // (1.333) is skipped.
    final double ASPECT_TOLERANCE = 0.1;
    double targetRatio = (double) w / h;

    // An empty list also returns null, because neither loop assigns anything.
    if (sizes == null)
    {
      return null;
    }

    Camera.Size optimalSize = null;
    double minDiff = Double.MAX_VALUE;
    // Height is the only dimension ranked; width is constrained only through the ratio check.
    int targetHeight = h;

    // Intentar encontrar algun matching a la ratio y tamaño
    for (Camera.Size size : (List<Camera.Size>) sizes)
    {
      double ratio = (double) size.width / size.height;

      // RELACION DE ASPECTO:
      if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
      {
        continue;
      }

      // ALTURA:
      if (Math.abs(size.height - targetHeight) < minDiff)
      {
        optimalSize = size;
        minDiff = Math.abs(size.height - targetHeight);
      }
    }

    // No pudo verificar una ratio optima, ignoramos el requisito
    if (optimalSize == null)
    {
      // Fallback pass: the ratio is ignored and the height closest to the target wins. Example:
      // for a target of 1080, heights 720 and 1080 give 1080 with a difference of 0.
      minDiff = Double.MAX_VALUE;

      for (Camera.Size size : (List<Camera.Size>) sizes)
      {
        if (Math.abs(size.height - targetHeight) < minDiff)
        {
          optimalSize = size;
          minDiff = Math.abs(size.height - targetHeight);
        }
      }
    }

    return optimalSize;
  }

  /*
   * Asigna la camara y configura sus parametros
   */
  public void setCamera(Camera camera)
  {
    // A null camera is just stored, and no parameters are touched.
    this.camera = camera;

    if (this.camera != null)
    {
      // Caches the sizes and asks for a new layout, so that onMeasure can choose a preview size.
      this.supportedPreviewSizes = this.camera.getParameters().getSupportedPreviewSizes();
      requestLayout();

      // Rotates the preview 90 degrees for portrait display.
      this.camera.setDisplayOrientation(90);

      // Set autofocus

      Camera.Parameters params = this.camera.getParameters();

      List<String> FocusModes = params.getSupportedFocusModes();

      // Autofocus is set only when supported, because setParameters throws for unsupported values.
      if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
      {
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        this.camera.setParameters(params);
      }

      try
      {
        if (this.camera != null)
        {
          // Attaches the surface now; if the surface is created later, surfaceCreated attaches it
          // again. A failure is only logged.
          this.camera.setPreviewDisplay(this.surfaceHolder);
        }
      }
      catch (IOException e)
      {
        Log.e(this.tag, "IOException caused by setPreviewDisplay()", e);
      }

      this.statusText = "setCamera => mSupportedPreviewSizes.size=" + this.supportedPreviewSizes.size();
      Log.d(this.tag, this.statusText);
    }
  }

  /*
   * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
   */
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b)
  {
    // Only the first child is positioned, and only when the bounds changed.
    if (changed && getChildCount() > 0)
    {
      final View child = getChildAt(0);

      // Se reemplaza la vista con sus nuevos valores
      int width = r - l;
      int height = b - t;

      int previewWidth = width;
      int previewHeight = height;

      // With no chosen preview size, the container's own ratio is used, so the child fills it.
      if (this.previewSize != null)
      {
        previewWidth = this.previewSize.width;
        previewHeight = this.previewSize.height;
      }

      // Se reemplazan la vista con los nuevos valores
      if (width * previewHeight > height * previewWidth)
      {
        // Example: a 1920x1080 container with a 640x480 preview gives 640*1080/480 = 1440, so the
        // child spans 240 to 1680.
        final int scaledChildWidth = previewWidth * height / previewHeight;
        child.layout((width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height);
      }
      else
      {
        // Example: a 1080x1920 container with a 1280x720 preview gives 720*1080/1280 = 607, so the
        // child spans 656 to 1263.
        final int scaledChildHeight = previewHeight * width / previewWidth;
        child.layout(0, (height - scaledChildHeight) / 2, width, (height + scaledChildHeight) / 2);
      }
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see android.view.View#onMeasure(int, int)
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // Takes whatever size the parent offers, with the suggested minimum as the floor.
    final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
    final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
    setMeasuredDimension(width, height);

    if (this.supportedPreviewSizes != null)
    {
      // Obtengo la resolucion optima de vista previa disponible:
      this.previewSize = getOptimalPreviewSize(this.supportedPreviewSizes, height, width);

      this.statusText = "onMeasure => widthMeasureSpec=" + widthMeasureSpec + ", heightMeasureSpec=" + heightMeasureSpec + ", mSupportedPreviewSizes.size=" + this.supportedPreviewSizes.size() + ", mPreviewSize.w=" + this.previewSize.width + ", mPreviewSize.h=" + this.previewSize.height;
      Log.d(this.tag, this.statusText);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int, int,  int)
   */
  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
  {
    if (this.camera != null)
    {
      try
      {
        Camera.Parameters parameters = this.camera.getParameters();

        // Re-reads the supported sizes and picks one for the new surface dimensions.
        this.supportedPreviewSizes = parameters.getSupportedPreviewSizes();

        if (this.supportedPreviewSizes != null && this.supportedPreviewSizes.size() > 0)
        {
          // Obtengo la resolucion optima de vista previa disponible:
          this.previewSize = getOptimalPreviewSize(this.supportedPreviewSizes, h, w);

          // Y las aplicamos:
          parameters.setPreviewSize(this.previewSize.width, this.previewSize.height);

          // Parameters are applied with the preview stopped, then it starts at the chosen size.
          this.camera.stopPreview();
          this.camera.setParameters(parameters);
          this.camera.startPreview();

          this.statusText = "surfaceChanged => w=" + w + ", h=" + h + ", mSupportedPreviewSizes.size=" + this.supportedPreviewSizes.size() + ", mPreviewSize.w=" + this.previewSize.width + ", mPreviewSize.h=" + this.previewSize.height;
          Log.d(this.tag, this.statusText);
        }
      }
      catch (Exception e)
      {
        Log.e(this.tag, "Exception caused by surfaceChanged()", e);
      }
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
   */
  @Override
  public void surfaceCreated(SurfaceHolder holder)
  {
    // El Surface ha sido creado, ahora decirle a la camara donde mostrar la vista previa
    try
    {
      if (this.camera != null)
      {
        this.camera.setPreviewDisplay(holder);
      }
    }
    catch (IOException e)
    {
      Log.e(this.tag, "IOException caused by setPreviewDisplay()", e);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
   */
  @Override
  public void surfaceDestroyed(SurfaceHolder holder)
  {
    if (this.camera != null)
    {
      // The surface is going away, so the preview stops; the camera itself is not released here.
      this.camera.stopPreview();
    }
  }
}
