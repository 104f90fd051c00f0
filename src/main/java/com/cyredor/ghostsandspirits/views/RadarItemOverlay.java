/*
 * Draws ghost items on an osmdroid map as radial-gradient circles and, around the center location
 * held in Ghost.sharedState, a radar icon plus three range rings. Each draw call projects every
 * item's GeoPoint into the reused centerPoint, draws its circle in a rotated, half-scaled canvas,
 * and then draws the center icon and rings once after the loop. Until updateRangeFromRadar
 * succeeds, draw also converts the RadarView's on-screen radius into meters and hands it back
 * through setMetrosAlcanceRadar. setRadarView needs to run before the first draw, since
 * updateRangeFromRadar reads the radar's center and radius from it.
 */
package com.cyredor.ghostsandspirits.views;

import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.location.Location;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;

import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;

import com.cyredor.ghostsandspirits.R;

import geo.utm.GeoUtils;
import app.ghost.Ghost;
import org.osmdroid.util.GeoPoint;

/**  El overlay de los fantasmas */
public class RadarItemOverlay extends ItemizedIconOverlay
{

	/**
	 * Stays true until updateRangeFromRadar returns true, so the radar range is recomputed on
	 * every draw until one attempt succeeds.
	 */
	boolean firstFrame = true;
	
	float radius;
    Paint strokePaint;
    Paint blackPaint;
    Paint bluePaint;
    Paint redPaint;
	Paint sectorPaint;
	Paint markerPaint;
	int color = Color.BLACK;

	ArrayList items;
	Ghost currentItem;
	private boolean showItemMarkers = false;
	private boolean showCenterMarker = false;
	Point centerPoint;

	float scale;
	Context context;
	static Bitmap radarIcon;
	Shader blackShader;
	Shader redShader;
	Shader blueShader;
	

	
	public RadarItemOverlay( float scale, ArrayList items, ItemizedIconOverlay.OnItemGestureListener listener, Context context )
	{
		super( items, listener, context );
		
		this.scale = scale;
		this.items = items;
		this.context = context; 
		
		// Circle radius in pixels before canvas.scale(0.5f) in draw; with scale 2 this is 60 px,
		// which shows as 30 px on screen.
		radius = 30*scale;
		strokePaint = new Paint( Paint.ANTI_ALIAS_FLAG );
		strokePaint.setStyle( Paint.Style.STROKE );
		strokePaint.setStrokeWidth( 1*scale );
		
    	blackPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
    	bluePaint = new Paint( Paint.ANTI_ALIAS_FLAG );
    	redPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
    	
    	blackPaint.setStyle( Paint.Style.FILL_AND_STROKE );
    	bluePaint.setStyle( Paint.Style.FILL_AND_STROKE );
    	redPaint.setStyle( Paint.Style.FILL_AND_STROKE );
        
    	// Gradients are centered at the origin because draw translates the canvas to each item
    	// before drawing the circle at (0,0); they fade from the solid color at the center to
    	// transparent at radius.
    	blackShader = new RadialGradient( 0, 0, radius, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
    	blueShader = new RadialGradient( 0, 0, radius, Color.BLUE, Color.TRANSPARENT, Shader.TileMode.CLAMP);
    	redShader = new RadialGradient( 0, 0, radius, Color.RED, Color.TRANSPARENT, Shader.TileMode.CLAMP);
		
    	blackPaint.setShader(blackShader);
    	bluePaint.setShader(blueShader);
    	redPaint.setShader(redShader);
    	
    	markerPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
    	markerPaint.setStyle( Paint.Style.FILL_AND_STROKE );
    	markerPaint.setColor( Color.BLACK );
    	markerPaint.setStrokeWidth( 1 );
    	markerPaint.setAlpha( 25 );
    	
    	// radarIcon is static, so every instance shares it and each construction decodes it again.
    	radarIcon = BitmapFactory.decodeResource( context.getResources(), R.drawable.g_icon4 );
    	
    	centerPoint = new Point();
    	
    	// These Points are filled in place by Projection.toPixels, so draw reuses them instead of
    	// allocating new ones for every frame.
    	geoPointA = new Point();
    	geoPointB = new Point();
    	tempPoint = new Point();
    	
	}
	
	Point tempPoint;
	Point geoPointA;
	Point geoPointB;
	
	
	String lastLogMessage;
	
	
	/**
	 * Convierte unas coordenadas de pantalla en un punto geografico.
	 * Retorna NULL si las coordenadas quedan fuera del mapa.
	 */
	public static GeoPoint screenToGeoPoint( int x, int y, MapView mapView )
	{
		
		// Stays null when x or y fall outside 0..width or 0..height of the map; both edges
		// themselves count as inside.
		GeoPoint g = null;
	
		// Si las dimensiones del mapa no son validas retornamos NULL
		if( x < 0 || y < 0 || x > mapView.getWidth() || y > mapView.getHeight() )
		{
		}
		else
		{	
			// Si las dimensiones son correctas entonces retornamos el punto
			Projection mProjection = mapView.getProjection();
			
			Point p1 = new Point();
			GeoPoint gCenter = (GeoPoint)mProjection.fromPixels( 0, 0 );
			mProjection.toPixels( gCenter, p1 );

			g = (GeoPoint)mProjection.fromPixels( x, y );

		}
			
		return g;
	}
	
	
	boolean updateRangeFromRadar( MapView mapView )
	{
		// Turns the radar's exterior radius in pixels into meters by projecting two screen points
		// that far apart and measuring their geographic distance; with 100 px at 2 m per pixel the
		// radar gets 200 m.
		boolean okMetros = false;
		
		int x, y;
		float mRadius;
		
		x = radarView.getxCenter();
		y = radarView.getyCenter();
		mRadius = radarView.getrExterior();
		
		if( radarView != null )
			if( mapView != null )
			{
				
				Point p1 = new Point( x, y );
	    		// The second point lies mRadius pixels to the left, so x has to be at least
	    		// mRadius for screenToGeoPoint to return a GeoPoint for it.
	    		Point p2 = new Point( p1.x - (int)mRadius, p1.y );
				
				GeoPoint g1;
		        GeoPoint g2;

		        g1 = screenToGeoPoint( p1.x, p1.y, mapView );
		        g2 = screenToGeoPoint( p2.x, p2.y, mapView );
				
		        float mts = (float) g1.distanceToAsDouble( g2 );
		        
				Log.d("MyItemizedIconOverlay", lastLogMessage = "metrosAlcanceRadar=" + mts );
				
				this.radarView.setMetrosAlcanceRadar( mts );
				
				
				okMetros = true;
			}
			
		return okMetros;
	}
	
	
	/** Dibuja los fantasmas y los limites de alcance alrededor del centro */
	@Override
	public void draw( Canvas canvas, MapView mapView, boolean shadow )
	{
		// Se ejecuta en el primer frame del mapa
		if( firstFrame )
			if( updateRangeFromRadar( mapView ) )
				firstFrame = false;
		
		if( !items.isEmpty() )
		{
			for( int i=0; i<items.size(); i++ )
			{
				OverlayItem mi = (OverlayItem)items.get(i);
								
				// Mostramos la posicion inicial del fantasma
				if( mi instanceof Ghost )
				{

					// currentItem keeps the last Ghost seen; the visibility and type checks below
					// read it for the current item.
					currentItem = (Ghost)mi;

					if( showItemMarkers )
					{
						// Pintamos la posicion del fantasma (ORIGEN)
						GeoPoint gp_c = new GeoPoint( currentItem.getOriginLocation() );
						mapView.getProjection().toPixels( gp_c, centerPoint );					
						
						// setColor replaces the whole ARGB value, so the alpha of 25 set in the
						// constructor no longer applies and this marker is drawn opaque.
						markerPaint.setColor( Color.GREEN );
						canvas.drawCircle( centerPoint.x, centerPoint.y, 5.0f, markerPaint);

						
						
						// Pintamos la posicion del fantasma (DESTINO)
						GeoPoint gpTarget = new GeoPoint( currentItem.getTargetLocation() );
						mapView.getProjection().toPixels( gpTarget, centerPoint );					
						
						markerPaint.setColor( Color.BLUE );
						canvas.drawCircle( centerPoint.x, centerPoint.y, 5.0f, markerPaint);

						
						// Draws the box spanned by points A and B, using A.x,B.y and B.x,A.y as
						// opposite corners, then marks A in red and B in magenta.
						if( Ghost.sharedState != null && Ghost.sharedState.getPointA() != null && Ghost.sharedState.getPointB() != null )
						{
							GeoPoint ga = new GeoPoint( Ghost.sharedState.getPointA() );
							mapView.getProjection().toPixels( ga, geoPointA );
							GeoPoint gb = new GeoPoint( Ghost.sharedState.getPointB() );
							mapView.getProjection().toPixels( gb, geoPointB );
							
							markerPaint.setColor( Color.GRAY );
							// Alpha must follow setColor or it would be reset; 5 leaves the box
							// almost transparent, and the next setColor restores full opacity.
							markerPaint.setAlpha( 5 );
							canvas.drawRect( geoPointA.x, geoPointB.y, geoPointB.x, geoPointA.y, markerPaint );
														
							markerPaint.setColor( Color.RED ); // Inicio
							canvas.drawCircle( geoPointA.x, geoPointA.y, 5.0f, markerPaint);

							markerPaint.setColor( Color.MAGENTA ); // Final
							canvas.drawCircle( geoPointB.x, geoPointB.y, 5.0f, markerPaint);
							
						}
						
						
					}

				}

				// Obtenemos posicion en arbitrarias coordenadas X,Y
				GeoPoint gp = (GeoPoint)mi.getPoint();						
				// Overwrites centerPoint with this item's screen position; the marker code above
				// used the same Point, so this projection has to come after it.
				mapView.getProjection().toPixels( gp, centerPoint );					
				
				
				if( currentItem.isVisible() )
				{

					canvas.save();

					
					// Nos transladamos al centro del item
					canvas.translate( centerPoint.x, centerPoint.y );
								
					// Rotamos segun rotacion del mapa
					canvas.rotate( -mapView.getMapOrientation() );
					
					// Escalamos el painter
					canvas.scale( 0.5f, 0.5f );
		
					// Asignamos el color de la brocha al tipo de fantasma
					sectorPaint = blackPaint;
					// Picks the gradient by ghost type; a type that matches none of the three
					// keeps the black paint.
					if( currentItem.getType() == Ghost.HuntTypes.typeFirst ) sectorPaint = blackPaint;	
					if( currentItem.getType() == Ghost.HuntTypes.typeSecond ) sectorPaint = bluePaint;
					if( currentItem.getType() == Ghost.HuntTypes.typeThird ) sectorPaint = redPaint;

					canvas.drawCircle( 0, 0, radius, sectorPaint );		
		
					// Fin rotacion y traslacion
					canvas.restore();
				
				}
				
				
				// Marcamos el centro del item
				markerPaint.setColor( Color.BLUE );
				if( showCenterMarker )
				{					
					canvas.drawCircle( centerPoint.x, centerPoint.y, 2.0f, markerPaint );
				}				
				
				
				// Screen point (0,0) is always within screenToGeoPoint's bounds, so gp_c is not
				// null here.
				if( showCenterMarker )
				{
				
					// Marcamos la esquina superior izquierda del mapa
					GeoPoint gp_c = screenToGeoPoint( 0, 0, mapView );
					
					Log.d("MyItemizedIconOverlay", lastLogMessage = "geopoint=" + gp_c.getLatitude() + "," + gp_c.getLongitude() );
					
					mapView.getProjection().toPixels( gp_c, centerPoint );
					
					
					
					markerPaint.setColor( Color.MAGENTA );
					canvas.drawCircle( centerPoint.x, centerPoint.y, 5.0f, markerPaint);

				}
				
				
				
			}
			
			// After all items, the radar icon is centered on the shared center location and the
			// three range rings are drawn around it.
			if( Ghost.sharedState != null )
			{
				Location l_c = Ghost.sharedState.getCenterLocation();
				GeoPoint gp_c = new GeoPoint( l_c );
				mapView.getProjection().toPixels( gp_c, centerPoint );					
				
				if( radarIcon != null )
				{
					canvas.drawBitmap( radarIcon, centerPoint.x - radarIcon.getWidth()/2, centerPoint.y - radarIcon.getHeight()/2, null );
				}
				
				
				strokePaint.setColor( Color.parseColor("#FF99CC99") );
				
				
				// Dibujamos el limite de alcance large de los fantasmas
				Location l_b; 
				GeoPoint gp_b;
				l_b = new Location( "" );
				strokePaint.setColor( Color.parseColor("#FFA4E090") ); // Largo
				strokePaint.setAlpha( 200 );
				// Each ring radius is found by moving the limit distance north (bearing 0) from
				// the center, projecting that point, and taking its pixel distance from the
				// projected center, so the ring reflects the map's current zoom.
				l_b.setLatitude( GeoUtils.destination( l_c, Ghost.DistanceLimits.distanceLarge, 0 ).getLatitude() );
				l_b.setLongitude( GeoUtils.destination( l_c, Ghost.DistanceLimits.distanceLarge, 0 ).getLongitude() );
				gp_b = new GeoPoint( l_b );
				mapView.getProjection().toPixels( gp_b, tempPoint );					
				// Pixel distance between the projected center and the point north of it gives the
				// circle radius for the large limit.
				float radL = GeoUtils.pixelDistance(centerPoint, tempPoint);					
				canvas.drawCircle( centerPoint.x, centerPoint.y, radL, strokePaint);

				
				
				// Dibujamos el limite de alcance medium de los fantasmas
				strokePaint.setColor( Color.parseColor("#FFE6EB96") ); // Medium
				strokePaint.setAlpha( 200 );
				l_b.setLatitude( GeoUtils.destination( l_c, Ghost.DistanceLimits.distanceMedium, 0 ).getLatitude() );
				l_b.setLongitude( GeoUtils.destination( l_c, Ghost.DistanceLimits.distanceMedium, 0 ).getLongitude() );
				gp_b = new GeoPoint( l_b );
				mapView.getProjection().toPixels( gp_b, tempPoint );					
				// Same projection method as the large ring, using the medium distance limit.
				float radM = GeoUtils.pixelDistance(centerPoint, tempPoint);					
				canvas.drawCircle( centerPoint.x, centerPoint.y, radM, strokePaint);
				
				
				
				// Dibujamos el limite de alcance small de los fantasmas	
				strokePaint.setColor( Color.parseColor("#FFE8767E") ); // Short
				strokePaint.setAlpha( 200 );
				l_b.setLatitude( GeoUtils.destination( l_c, Ghost.DistanceLimits.distanceSmall, 0 ).getLatitude() );
				l_b.setLongitude( GeoUtils.destination( l_c, Ghost.DistanceLimits.distanceSmall, 0 ).getLongitude() );
				gp_b = new GeoPoint( l_b );
				mapView.getProjection().toPixels( gp_b, tempPoint );					
				// Same projection method again, using the small distance limit.
				float radS = GeoUtils.pixelDistance(centerPoint, tempPoint);					
				canvas.drawCircle( centerPoint.x, centerPoint.y, radS, strokePaint);
				
				
			}
			
		}
	}

	
	public void setRadarView( RadarView radarView )
	{
		this.radarView = radarView;
	}
	
	
	// Se consume el evento sin hacer nada
	@Override
	public boolean onSingleTapConfirmed( MotionEvent e, MapView mapView )
	{
		// Returning true consumes the tap so the base overlay does not act on the items.
		return true;
	}
	
	// Se consume el evento sin hacer nada
	@Override
	public boolean onLongPress( MotionEvent e, MapView mapView )
	{
		return true;
	}



	/**
	 * Set through setRadarView; updateRangeFromRadar reads the radar center and exterior radius
	 * from it and writes the computed range back.
	 */
	RadarView radarView;
	
	

}
