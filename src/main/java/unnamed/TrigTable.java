/*
 * Fixed-point helpers in which 1024 stands for 1: square and sqrt keep that scale, sin2 and cos
 * read the quarter-wave table for whole-degree angles, and angleTo gives the direction from one
 * point to another in whole degrees. All arithmetic is on long integers, and shifts by 10 remove
 * the extra factor of 1024 after each product.
 */
package unnamed;

public final class TrigTable {

   // sine of 0..90 degrees, scaled by 1024
   private static long[] TABLE = new long[]{0L, 18L, 36L, 54L, 71L, 89L, 107L, 125L, 143L, 160L, 178L, 195L, 213L, 230L, 248L, 265L, 282L, 299L, 316L, 333L, 350L, 367L, 384L, 400L, 416L, 433L, 449L, 465L, 481L, 496L, 512L, 527L, 543L, 558L, 573L, 587L, 602L, 616L, 630L, 644L, 658L, 672L, 685L, 698L, 711L, 724L, 737L, 749L, 761L, 773L, 784L, 796L, 807L, 818L, 828L, 839L, 849L, 859L, 868L, 878L, 887L, 896L, 904L, 912L, 920L, 928L, 935L, 943L, 949L, 956L, 962L, 968L, 974L, 979L, 984L, 989L, 994L, 998L, 1002L, 1005L, 1008L, 1011L, 1014L, 1016L, 1018L, 1020L, 1022L, 1023L, 1023L, 1024L, 1024L};


   /**
    * The integer root of value<<20 is the answer times 32, which the final shift by 5 removes;
    * starting from value<<10, never below the root for positive input, the guesses fall toward it.
    * Example: 4096 (4.0) gives 2048 (2.0). value<<20 must fit in a long.
    */
   public static long sqrt(long value) {
      if(value == 0L) {
         return 0L;
      } else {
         long scaled;
         long guess = scaled = value << 10;

         // fixed-point Newton iteration, while the guess falls: one below a perfect square it
         // would swing between two neighbours for ever
         for(long previous = guess + 1L; guess < previous; guess = (scaled << 10) / guess + guess >> 1) {
            previous = guess;
         }

         return guess >> 5;
      }
   }

   /**
    * Product of a 1024-scaled number with itself, back in that scale: 2048 (2.0) gives 4096 (4.0).
    */
   public static long square(long value) {
      return value * value >> 10;
   }

   /**
    * Folds the angle into 0..90: 91..180 mirror about 90, negative angles down to -180 negate the
    * result, and angles beyond ±180 shift by 360 until they land. Examples: 120 reads TABLE[60],
    * 887, -30 gives -512, and 400 becomes 40.
    */
   public static long sin2(int angle) {
      while(angle < 0 || angle > 90) {
         if(-90 <= angle && angle < 0) {
            return -TABLE[-angle];
         }

         if(90 < angle && angle <= 180) {
            return TABLE[180 - angle];
         }

         if(-180 <= angle && angle < -90) {
            return -TABLE[angle + 180];
         }

         if(angle > 180) {
            angle -= 360;
            continue;
         }

         // Only angles below -180 reach here, since every other case has returned or continued.
         if(angle < 180) {
            angle += 360;
            continue;
         }

         System.out.println(new StringBuffer().append("CAN\'T COMPUTE sin(").append(angle).append(")").toString());
      }

      return TABLE[angle];
   }

   /**
    * Shifts by 90, so cos(0) is sin2(90), 1024.
    */
   public static long cos(int angle) {
      return sin2(angle + 90);
   }

   /**
    * Degrees counter-clockwise from +x with y growing downward, so straight up is 90 and straight
    * down 270; equal points give -1. Only the size of the approximated angle is used, and the
    * comparisons at the end pick the quadrant.
    */
   public static int angleTo(long x1, long y1, long x2, long y2) {
      long dx = x2 - x1;
      long dy = y2 - y1;
      long absDy = Math.abs(dy);
      int angle;
      if(dx == 0L) {
         angle = 90;
      } else if(dy == 0L) {
         angle = 0;
      } else {
         long arc;
         // fixed-point arctangent approximation
         if(dx > 0L) {
            arc = 804L - 804L * ((dx - absDy << 10) / (dx + absDy));
         } else {
            arc = 2412L - 804L * ((dx + absDy << 10) / (absDy - dx));
         }

         // The division comes before the shift by 10. Example: dx 10, dy -10 gives arc 804,
         // degrees 0 and angle -45, and the up-right branch returns 45.
         long degrees = arc * 180L / 3217L >> 10;
         if(dx >= 0L) {
            if(dy < 0L) {
               angle = (int)(-degrees - 45L);
            } else {
               angle = (int)(degrees + 45L);
            }
         } else if(dy < 0L) {
            angle = (int)(-degrees + 45L);
         } else {
            angle = (int)(degrees - 45L);
         }
      }

      int absAngle = angle < 0?-angle:angle;
      // Axis cases are decided from the points directly, ignoring the value computed above.
      if(x2 == x1) {
         if(y2 == y1) {
            return -1;
         } else if(y2 > y1) {
            return 270;
         } else {
            return 90;
         }
      } else if(y2 == y1) {
         if(x2 == x1) {
            return -1;
         } else if(x2 > x1) {
            return 0;
         } else {
            return 180;
         }
      } else if(x2 > x1 && y2 < y1) {
         return absAngle;
      } else if(x2 < x1 && y2 < y1) {
         return 180 - absAngle;
      } else {
         return x2 < x1 && y2 > y1?absAngle + 180:360 - absAngle;
      }
   }
}
