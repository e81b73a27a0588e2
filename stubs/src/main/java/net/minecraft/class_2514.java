// Stand-in for Minecraft 1.21.1's AbstractNbtNumber (class_2514): only what the stand-in reads.
package net.minecraft;

public abstract class class_2514 implements class_2520 {
    public abstract Number method_10702();

    public byte method_10698() { return method_10702().byteValue(); }
    public int method_10701() { return method_10702().intValue(); }
    public double method_10697() { return method_10702().doubleValue(); }
    @Override
    public class_2520 method_10707() { return this; }
}
