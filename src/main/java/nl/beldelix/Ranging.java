/*
 * Static helpers compute right-triangle angles and sides, a triangle's area from its three sides,
 * a rectangle's area, a box's volume and an average speed from two positions over a time span. The
 * methods are independent, except that measuredHeightMode2 calls measuredHeightMode1 twice and
 * takes the difference; main prints one sample of each.
 */
package nl.beldelix;

public class Ranging {
    //根据三角形的相邻边和斜边计算出角度
    public static double angle(float adjacent, float hypotenuse) {
        // The shorter length is always divided by the longer, so the acos argument stays within
        // 0..1 for positive inputs, and the radians are then turned into degrees; angle(12, 6)
        // takes acos(0.5) = 60 degrees.
        return Math.acos(adjacent >= hypotenuse ? hypotenuse / adjacent : adjacent / hypotenuse) / Math.PI * 180;
    }

    //依据两条直角边求出另外一条边角度
    public static double angleExt(float a, float b) {
        // The angle opposite a, between b and the hypotenuse; a zero b gives 90 degrees.
        double angleRad = Math.atan2(a, b);
        // Math.toDegrees maps atan2's range of -π..π radians onto -180..180 degrees.
        double angle = Math.toDegrees(angleRad);
        return angle;
    }

    //已知三角形的两条直角边，求出斜边
    public static double bevelEdge(float a, float b) {
        // Example: bevelEdge(12, 6) = sqrt(144 + 36) = sqrt(180) ≈ 13.416.
        return Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2));
    }

    //根据直角三角计算出其中一条直角边高度
    public static double measuredHeightMode1(float hypotenuse, float a) {
        // The larger square minus the smaller is used, so argument order does not matter; (669.1,
        // 975.1) gives sqrt(975.1² − 669.1²).
        return hypotenuse > a ? Math.sqrt(Math.pow(hypotenuse, 2) - Math.pow(a, 2)) : Math.sqrt(Math.pow(a, 2) - Math.pow(hypotenuse, 2));
    }

    //以同一条边分别与另外两条边求出直角边，返回两者之差
    public static double measuredHeightMode2(float a, float b, float c) {
        double d1 = Ranging.measuredHeightMode1(a, b), d2 = Ranging.measuredHeightMode1(a, c);
        // Example (6, 9, 8): sqrt(81 − 36) ≈ 6.708 and sqrt(64 − 36) ≈ 5.292, so the result is
        // about 1.416.
        return Math.abs(d1 - d2);
    }

    //根据已经三条边求出三角形的面积并考虑能组成三角形
    public static double triangleArea(float a, float b, float c) {
        double p = (a + b + c) / 2;
        // Heron's formula needs the half-perimeter to exceed every side strictly, so a flat
        // triangle also returns -1; for (682.1, 157.1, 209.1) p = 524.15 is below 682.1, giving
        // -1.
        if (p > a && p > b && p > c) {
            double na = Math.sqrt(p - a), nb = Math.sqrt(p - b), nc = Math.sqrt(p - c);
            // The product of the four roots equals sqrt(p(p−a)(p−b)(p−c)).
            return Math.sqrt(p) * na * (nb * nc);
        }
        return -1; //无法组成三角形
    }

    //根据已知的边长计算矩形的面积
    public static double rectangleArea(float a, float b) {
        // The product is formed in float and only then widened to double.
        return a * b;
    }

    //根据已知的长宽高求其体积
    public static double rectangleVolume(float w, float h, float d) {
        return w * h * d;
    }

    //计算两个对象位移距离一段时候的平均速度
    public static double measurementVelocity(int milliseconds, float s1, float s2) {
        // Milliseconds become seconds as a float; 0 milliseconds makes this zero, and the division
        // then yields infinity, or NaN when both positions are equal.
        float v1 = (float) milliseconds / 1000;
        double diff = s1 - s2;
        // Distance per second times 3600 gives distance per hour, and the sign is dropped so s1
        // and s2 can come in either order; (2000, 10, 20) gives 10 / 2 × 3600 = 18000.
        return Math.abs((diff / v1) * 3600);
    }

    public static void main(String[] args) {
        System.out.println(String.format("range=%f", angle(12f, 6f)));
        System.out.println(String.format("bevelEdge=%f", bevelEdge(12f, 6f)));
        System.out.println(String.format("measuredHeightMode1=%f", measuredHeightMode1(669.1f, 975.1f)));
        System.out.println(String.format("measuredHeightMode2=%f", measuredHeightMode2(6f, 9f, 8f)));
        System.out.println(String.format("triangleArea=%f", triangleArea(682.1f, 157.1f, 209.1f)));
        System.out.println(String.format("rectangleArea=%f", rectangleArea(10f, 12f)));
        System.out.println(String.format("rectangleVolume=%f", rectangleVolume(682.1f, 157.1f, 209.1f)));
        System.out.println(String.format("measurementVelocity=%f", measurementVelocity(2000, 10f, 20f)));
    }
}
