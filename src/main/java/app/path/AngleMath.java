/*
 * Adds two radian angles, shifting the sum by at most one full turn toward 0 up to 2π.
 */
package app.path;

public class AngleMath
{
  public static double addAngles(double firstAngle, double secondAngle)
  {
    double result = firstAngle + secondAngle;
    if (result >= Math.PI * 2) {
      result -= Math.PI*2;
    }
    if (result < 0) {
      result += Math.PI*2;
    }
    return result;
  }
}
