/*
 * Connects the ViReturn marker to a method interceptor that the IoC container builds for each
 * annotated method.
 */
package io.v.nutz.annontation;

import cn.wizzer.framework.base.Result;

import java.lang.reflect.Method;
import java.util.List;

import org.nutz.aop.MethodInterceptor;
import org.nutz.ioc.Ioc;
import org.nutz.ioc.aop.SimpleAopMaker;
import org.nutz.ioc.loader.annotation.IocBean;

/**
 * 让 Nutz 执行 @ViReturn：返回值包成 Result.success(data)，已是 Result 的原样返回
 */
@IocBean(name = "$aop_viReturn")
public class ViReturnAop extends SimpleAopMaker<ViReturn> {

    /**
     * Each annotated method gets one interceptor that runs the method first and then inspects its
     * return value. A null return, as from a void method, is not a Result, so it is wrapped as a
     * success with null data. An exception from doChain passes through without wrapping.
     */
    @Override
    public List<? extends MethodInterceptor> makeIt(ViReturn viReturn, Method method, Ioc ioc) {
        return List.of(chain -> {
            chain.doChain();
            Object ret = chain.getReturn();
            if (!(ret instanceof Result))
                chain.setReturnValue(Result.success().addData(ret));
        });
    }
}
