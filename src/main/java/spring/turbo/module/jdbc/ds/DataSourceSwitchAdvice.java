/*
 * Around-advice that sets the routing thread-local key to the annotated method's name for one call
 * and then restores the prior key. Its place among other advice is the order given at
 * construction.
 */
package spring.turbo.module.jdbc.ds;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;

import org.springframework.core.Ordered;

@Aspect
@Getter
@RequiredArgsConstructor
public class DataSourceSwitchAdvice implements Ordered {

  private final int order;

  // Read from the method: a bound parameter fails when this advice sorts first.
  @Around("@annotation(spring.turbo.module.jdbc.ds.DataSourceSwitch)")
  public Object around(ProceedingJoinPoint joinPoint) throws Throwable {
    final DataSourceSwitch dataSourceSwitch = ((MethodSignature) joinPoint.getSignature())
        .getMethod().getAnnotation(DataSourceSwitch.class);
    final String previous = RoutingDataSource.CURRENT_NAME.get();
    RoutingDataSource.CURRENT_NAME.set(dataSourceSwitch.value());
    try {
      return joinPoint.proceed();
    } finally {
      // Restoring the prior value, which may be null, on both return and throw lets an outer
      // switch resume exactly as it was.
      RoutingDataSource.CURRENT_NAME.set(previous);
    }
  }

}
