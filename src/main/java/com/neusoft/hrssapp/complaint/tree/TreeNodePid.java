package com.neusoft.hrssapp.complaint.tree;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;
/**
 *
 *标注树实体父节点id注解标识
 */
@Target(java.lang.annotation.ElementType.FIELD)
@Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface TreeNodePid
{
}
