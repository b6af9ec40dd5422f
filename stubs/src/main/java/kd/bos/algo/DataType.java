// Stand-in for the Kingdee Cosmic platform's DataType: the type of a DataSet column.
package kd.bos.algo;

public abstract class DataType {

    public static final DataType StringType = new DataType("String") { };
    public static final DataType LongType = new DataType("Long") { };
    public static final DataType IntegerType = new DataType("Integer") { };
    public static final DataType BigDecimalType = new DataType("BigDecimal") { };
    public static final DataType DateType = new DataType("Date") { };
    public static final DataType BooleanType = new DataType("Boolean") { };

    private final String name;

    protected DataType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
