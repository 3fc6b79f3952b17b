/*
 * Creates, wraps and destroys pooled ZyfAndroidArmBridge instances for an Apache Commons Pool,
 * giving each new instance its own engine session initialised with the licence from CONFIG;
 * destroying a pooled object releases that session.
 */
package net.sylaren.zyfsdk;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;

/**
 * {@link ZyfAndroidArmBridge} 对象池工厂，每个实例用配置的授权码初始化
 */
class BridgeInstanceFactory extends BasePooledObjectFactory<ZyfAndroidArmBridge> {
    @Override
    public ZyfAndroidArmBridge create() {
        ZyfAndroidArmBridge instance = new ZyfAndroidArmBridge();
        SdkStatus status = ZyfAndroidArmBridge.init(ZyfAndroidArmBridge.CONFIG.getLicense(), instance);
        // A refused licence releases the session before throwing, so a failed create keeps no
        // engine; the status name, such as SDK_INVALID_LICENSE, goes into the message.
        if (SdkStatus.SDK_INIT_OK != status) {
            instance.destroy();
            throw new IllegalStateException("fail to init SDK: " + status);
        }
        return instance;
    }
    @Override
    public PooledObject<ZyfAndroidArmBridge> wrap(ZyfAndroidArmBridge instance) {
        return new DefaultPooledObject<ZyfAndroidArmBridge>(instance);
    }
    @Override
    public void destroyObject(PooledObject<ZyfAndroidArmBridge> p) {
        p.getObject().destroy();
    }
}
