// Stand-in for kd.taxc.bdtaxr's TaxationsysMappingEnum: taxation systems (the id of the China system is 1).
package kd.taxc.bdtaxr.common.enums;

public enum TaxationsysMappingEnum {
    CHN(1L, "中国税制");

    private final Long id;
    private final String name;

    TaxationsysMappingEnum(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
