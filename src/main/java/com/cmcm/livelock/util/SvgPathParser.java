/*
 * Parses SVG path data into an Android Path by walking the string once with a PathTokenizer while
 * tracking the current point, the subpath start and the last control point. Each command letter,
 * or a number that implies a repeated command, goes through one switch that reads its numbers and
 * adds moves, lines, curves, or arcs converted by addSvgArc. Lower-case commands become absolute
 * by adding the current point.
 */
package com.cmcm.livelock.util;

import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import javax.xml.parsers.SAXParserFactory;

/**
 * Turns SVG path data into an android.graphics.Path. Q and T segments are drawn with quadTo.
 */
public class SvgPathParser {

	private static final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
	static float dpi = 72;
	
	public static Path parse(String data) {
		return parsePathData(data);
	}

	private static Path parsePathData(String data) {
	   float curX = 0;
	   float curY = 0;
	   // 'x' is no SVG command, so a number before the first command falls into the default case,
	   // where it is logged and skipped.
	   char lastCommand = 'x';
	   // lcx and lcy hold the control point that S and T reflect through the current point.
	   float lcx = 0, lcy = 0;
	   Path shape = new Path();
	   RectF bounds = new RectF();

	   int end = data.length();
	   PathTokenizer in = new PathTokenizer(data, 0);
	   float startX = 0, startY = 0;
	   
	   in.skipSeparators();
	   while (in.pos < end) {
	      char next = data.charAt(in.pos);
	      // A character that starts no number is taken as a command letter and consumed; otherwise
	      // the previous command repeats, so "M10 20 30 40" moves to (10,20) and then draws a line
	      // to (30,40).
	      if (!Character.isDigit(next) && next != '.' && next != '-') {
	         in.advance();
	      } else if (lastCommand == 'M') {
	         // coordinates following a moveto are implicit lineto commands
	         next = 'L';
	      } else if (lastCommand == 'm') {
	         next = 'l';
	      } else {
	         // other commands repeat implicitly
	         next = lastCommand;
	      }
	      shape.computeBounds(bounds, true);

	      switch (next) {
	         case 'M':
	         case 'm':
	            float x = in.nextFloat();
	            float y = in.nextFloat();
	            if (next == 'm') {
	               shape.rMoveTo(x, y);
	               curX += x;
	               curY += y;
	            } else {
	               shape.moveTo(x, y);
	               curX = x;
	               curY = y;
	            }

	            // Remembered so that Z can put the current point back here.
	            startX = curX;
	            startY = curY;
	            break;
	         case 'Z':
	         case 'z':
	            shape.close();
	            curX = startX;
	            curY = startY;
	            break;
	         case 'L':
	         case 'l': {
	            float x1 = in.nextFloat();
	            float y1 = in.nextFloat();
	            if (next == 'l') {
	               shape.rLineTo(x1, y1);
	               curX += x1;
	               curY += y1;
	            }
	            else {
	               shape.lineTo(x1, y1);
	               curX = x1;
	               curY = y1;
	            }
	            break;
	         }
	         case 'H':
	         case 'h': {
	            float xx = in.nextFloat();
	            if (next == 'h') {
	               shape.rLineTo(xx, 0);
	               curX += xx;
	            }
	            else {
	               // H keeps the current y and V keeps the current x, which is why both
	               // coordinates are tracked beside the Path.
	               shape.lineTo(xx, curY);
	               curX = xx;
	            }
	            break;
	         }
	         case 'V':
	         case 'v': {
	            float yy = in.nextFloat();
	            if (next == 'v') {
	               shape.rLineTo(0, yy);
	               curY += yy;
	            }
	            else {
	               shape.lineTo(curX, yy);
	               curY = yy;
	            }
	            break;
	         }
	         case 'C':
	         case 'c': {
	            float cx1 = in.nextFloat();
	            float cy1 = in.nextFloat();
	            float cx2 = in.nextFloat();
	            float cy2 = in.nextFloat();
	            float cx = in.nextFloat();
	            float cy = in.nextFloat();
	            if (next == 'c') {
	               // All six numbers become absolute before cubicTo; the second control point is
	               // kept for a following S.
	               cx2 += curX;
	               cx += curX;

	               cy1 += curY;
	               cy2 += curY;
	               cy += curY;

	               cx1 += curX;
	            }
	            shape.cubicTo(cx1, cy1, cx2, cy2, cx, cy);
	            lcx = cx2;
	            lcy = cy2;
	            curX = cx;
	            curY = cy;
	            break;
	         }
	         case 'S':
	         case 's': {
	            float s2x2 = in.nextFloat();
	            float s2y2 = in.nextFloat();
	            float s2cx2 = in.nextFloat();
	            float s2cy2 = in.nextFloat();
	            if (next == 's') {
	               s2x2 += curX;
	               s2cx2 += curX;
	               s2y2 += curY;
	               s2cy2 += curY;
	            }
	            // The first control point mirrors lcx, lcy through the current point: current
	            // (10,10) and last control (5,0) give (15,20). After a non-curve command lcx, lcy
	            // equal the current point, so the mirror is the current point itself.
	            shape.cubicTo(curX * 2.0f - lcx, curY * 2.0f - lcy, s2x2, s2y2, s2cx2, s2cy2);
	            lcx = s2x2;
	            lcy = s2y2;
	            curX = s2cx2;
	            curY = s2cy2;
	            break;
	         }
	         case 'A':
	         case 'a':
	            float rx = in.nextFloat();
	            float ry = in.nextFloat();
	            float theta = in.nextFloat();
	            // The two flags are read as numbers and count as set only when they equal 1.
	            int largeArc = (int)in.nextFloat();
	            int sweepArc = (int)in.nextFloat();
	            float arcX = in.nextFloat();
	            float arcY = in.nextFloat();

	            if (next == 'a') {
	               arcX += curX;
	               arcY += curY;
	            }

	            addSvgArc(shape, curX, curY, arcX, arcY, rx, ry, theta, largeArc == 1, sweepArc == 1);
	            curX = arcX;
	            curY = arcY;
	            break;          
	         case 'Q':
	         case 'q':
	            float cq1x = in.nextFloat();
	            float cq1y = in.nextFloat();
	            float cqx = in.nextFloat();
	            float cqy = in.nextFloat();
	            if (next == 'q') {
	               cqx += curX;
	               cq1x += curX;
	               cqy += curY;
	               cq1y += curY;
	            }
	            shape.quadTo(cq1x, cq1y, cqx, cqy);
	            lcx = cq1x;
	            lcy = cq1y;
	            curX = cqx;
	            curY = cqy;
	            break;
	         case 'T':
	         case 't':
	            float tx = in.nextFloat();
	            float ty = in.nextFloat();
	            if (next == 't') {
	               tx += curX;               
	               ty += curY;
	            }

	            // The reflected point is stored back, so a chain of T segments keeps mirroring
	            // each previous control point.
	            lcx = curX * 2.0f - lcx;
	            lcy = curY * 2.0f - lcy;
	            shape.quadTo(lcx, lcy, tx, ty);
	            curX = tx;
	            curY = ty;
	            break;
	         default:
	            Log.w("SVG", "Invalid path command: " + next);
	            in.advance();
	      }
	      
	      // After any command other than a quadratic or cubic curve, the last control point
	      // collapses to the current point.
	      switch (next) {
	         case 'Q':
	         case 'q':
	         case 'T':
	         case 't':
	         case 's':
	         case 'S':
	         case 'c':
	         case 'C':
	            break;
	         default:
	            lcx = curX;
	            lcy = curY;
	      }
	      
	      in.skipSeparators();
	      lastCommand = next;
	   }

	   return shape;
	}

	/**
	 * Turns an endpoint arc into Path.addArc arguments: the half chord is rotated by minus theta,
	 * the radii are made absolute and scaled up if too small, the centre is solved with a sign set
	 * by the two flags, and the start and sweep angles in degrees come from the vectors from the
	 * centre to the two endpoints.
	 */
	private static void addSvgArc(Path path, double x0, double y0, 
			double x, double y, double rx, double ry, double theta, 
			boolean largeArc, boolean sweepArc) {

		double halfDx = (x0 - x) / 2.0;
		double halfDy = (y0 - y) / 2.0;
		double tempTheta = theta % 360;
		double phi = Math.toRadians(tempTheta);
		double cosPhi = Math.cos(phi);
		double sinPhi = Math.sin(phi);

		// start point in the rotated coordinate system
		double px = cosPhi * halfDx + sinPhi * halfDy;
		double py = halfDx * -sinPhi + halfDy * cosPhi;
		rx = Math.abs(rx);
		ry = Math.abs(ry);
		double rxSq = rx * rx;
		double rySq = ry * ry;
		double pxSq = px * px;
		double pySq = py * py;

		// radii too small to reach the end point are scaled up
		double l = pxSq / rxSq + pySq / rySq;
		if (l > 1) {
			rx *= Math.sqrt(l);
			ry *= Math.sqrt(l);
			rySq = ry * ry;
			rxSq = rx * rx;
		}

		// Equal flags take the negative root, putting the centre on the other side of the chord.
		double sign = largeArc == sweepArc ? -1.0 : 1.0;
		double c = (rxSq * rySq - rxSq * pySq - rySq * pxSq) /
		(rySq * pxSq + rxSq * pySq);
		// A negative radicand is clamped to 0, which puts the centre on the chord midpoint.
		c = Math.sqrt(c < 0 ? 0 : c) * sign;

		double cpx = rx * py / ry * c;
		double cpy = c * -(ry * px / rx);

		double cx = (x0 + x) / 2.0 + (cosPhi * cpx - sinPhi * cpy);
		double cy = (y0 + y) / 2.0 + (cosPhi * cpy + sinPhi * cpx);

		double ux = (px - cpx) / rx;
		double uy = (py - cpy) / ry;
		double vx = (-px - cpx) / rx;
		double vy = (-py - cpy) / ry;
		// Example: radii 1, endpoints (0,0) and (2,0), large arc off and sweep on give c = 0,
		// centre (1,0), and f1 = f2 = 180, so addArc draws from the left end through the top (y =
		// -1) to (2,0).
		double f1 = Math.toDegrees((uy < 0 ? -1.0 : 1.0) * Math.acos(ux / Math.sqrt(ux * ux + uy * uy)));
		double f2 = Math.toDegrees((ux * vy - vx * uy < 0 ? -1.0 : 1.0)
				* Math.acos((uy * vy + ux * vx) / Math.sqrt((ux * ux + uy * uy) * (vx * vx + vy * vy))));

		// With sweep off the sweep angle must be non-positive and with sweep on non-negative, so
		// 360 is moved across to match the flag.
		if(sweepArc == false && f2 > 0){
			f2 -= 360;
		}
		else if(sweepArc == true && f2 < 0){
			f2 += 360;
		}

		f2 = f2 % 360;
		f1 = f1 % 360;

		RectF rect = new RectF((float)(cx - rx), (float)(cy - ry), (float)(cx + rx), (float)(cy + ry));
		path.addArc(rect, (float) f1, (float) f2);
	}
}
