/*
 * Builds a routing DataSource from the named Hikari pool settings in RoutingDataSourceProperties,
 * and registers an advice that switches between the pools. Each configured entry becomes its own
 * HikariDataSource, stored in a map under its name. The entry named as the default is looked up in
 * that map and handed, together with the whole map, to RoutingDataSource. The configuration stays
 * active unless springturbo.routing-data-source.enabled is set to something other than true. It is
 * ordered before Spring Boot's DataSourceAutoConfiguration.
 */
package spring.turbo.module.jdbc.autoconfiguration;

import com.zaxxer.hikari.HikariDataSource;

import java.util.HashMap;

import javax.sql.DataSource;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.core.Ordered;
import org.springframework.util.Assert;

import spring.turbo.module.jdbc.ds.DataSourceSwitchAdvice;
import spring.turbo.module.jdbc.ds.RoutingDataSource;
import spring.turbo.module.jdbc.ds.RoutingDataSourceProperties;
import spring.turbo.module.jdbc.util.DataSourceFactories;

/**
 * <b>Auto configuration</b> - 使用 {@link RoutingDataSourceProperties} 配置
 * {@link RoutingDataSource}。
 *
 * @see RoutingDataSourceProperties
 * @see RoutingDataSource
 */
@AutoConfiguration(before = DataSourceAutoConfiguration.class)
@EnableConfigurationProperties({RoutingDataSourceProperties.class})
@ConditionalOnProperty(name = {"springturbo.routing-data-source.enabled"}, havingValue = "true", matchIfMissing = true)
public class RoutingDataSourceAutoConfiguration {

  // Skipped when a RoutingDataSource bean is already defined; the result is exposed under the
  // plain DataSource type.
  @Bean
  @ConditionalOnMissingBean(RoutingDataSource.class)
  public DataSource dataSource(RoutingDataSourceProperties props) {
    // Keys come straight from the configured map, so the names are unique and each pool is created
    // once here.
    final HashMap<String, DataSource> dataSources = new HashMap<>();
    props.getHikariDataSources().forEach((name, properties) -> {
      final HikariDataSource hikariSource = DataSourceFactories.createDataSource(
          properties, HikariDataSource.class);
      // Every pool setting is copied from the properties, so the HikariProperties defaults apply:
      // an entry giving only a URL ends up with minimumIdle 10 and maximumPoolSize 30.
      hikariSource.setPoolName(properties.getPoolName());
      hikariSource.setMinimumIdle(properties.getMinimumIdle());
      hikariSource.setMaximumPoolSize(properties.getMaximumPoolSize());
      hikariSource.setAutoCommit(properties.isAutoCommit());
      hikariSource.setIdleTimeout(properties.getIdleTimeout());
      hikariSource.setMaxLifetime(properties.getMaxLifetime());
      hikariSource.setConnectionTimeout(properties.getConnectionTimeout());
      hikariSource.setConnectionTestQuery(properties.getConnectionTestQuery());
      hikariSource.setValidationTimeout(properties.getValidationTimeout());
      hikariSource.setConnectionInitSql(properties.getConnectionInitSql());
      hikariSource.setInitializationFailTimeout(
          properties.getInitializationFailTimeout());
      dataSources.put(name, hikariSource);
    });
    final DataSource source = dataSources.get(props.getDefaultDataSourceName());
    // Fails startup with IllegalArgumentException when no entry matches the default name, which
    // includes the case where no pools are configured at all.
    Assert.notNull(source, "unable to find defaultDataSource");
    return new RoutingDataSource(source, dataSources);
  }

  // Registered only when AspectJ's Aspect annotation is on the classpath and no other
  // DataSourceSwitchAdvice bean exists.
  @Bean
  @ConditionalOnClass(name = {"org.aspectj.lang.annotation.Aspect"})
  @ConditionalOnMissingBean(DataSourceSwitchAdvice.class)
  public DataSourceSwitchAdvice dataSourceSwitchAdvice() {
    return new DataSourceSwitchAdvice(Ordered.HIGHEST_PRECEDENCE);
  }

}
