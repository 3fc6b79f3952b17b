package net.sylaren.zyfsdk;

/**
 * SDK配置，应用在首次使用前设置
 */
public class ZyfConfig {
    /** 并发数，大于0时限制同时进行的原生调用 */
    private int concurrency;
    /** 授权码 */
    private String license;

    public int getConcurrency() {
        return concurrency;
    }
    public void setConcurrency(int concurrency) {
        this.concurrency = concurrency;
    }
    public String getLicense() {
        return license;
    }
    /**
     * Read each time the pool creates a bridge, so set it before the first use. A later change
     * reaches only bridges created after it.
     */
    public void setLicense(String license) {
        this.license = license;
    }
}
