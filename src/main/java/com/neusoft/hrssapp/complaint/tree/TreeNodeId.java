package com.neusoft.hrssapp.complaint.tree;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;
/**
 *
 *标注树实体id注解标识,可根据树实体对应的ID显示相关信息
 */
 
@Target(java.lang.annotation.ElementType.FIELD)
@Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface TreeNodeId
{
}
