/*
 * Routes each connection request to the pool named by a per-thread key that DataSourceSwitchAdvice
 * sets, and uses the default pool when no key is set.
 */
package spring.turbo.module.jdbc.ds;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

public class RoutingDataSource extends AbstractRoutingDataSource {

  static final ThreadLocal<String> CURRENT_NAME = new ThreadLocal<>();

  public RoutingDataSource(DataSource defaultDataSource, Map<String, DataSource> dataSources) {
    setDefaultTargetDataSource(defaultDataSource);
    setTargetDataSources(new HashMap<>(dataSources));
    afterPropertiesSet();
  }

  @Override
  protected Object determineCurrentLookupKey() {
    // A null or unknown name resolves to the default pool through the base class's lenient
    // fallback.
    return CURRENT_NAME.get();
  }

}
