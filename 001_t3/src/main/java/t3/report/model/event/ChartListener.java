package t3.report.model.event;

/**
 * Told about the charts an analysed element offers; each event kind has its own visit.
 */
public interface ChartListener {

   void visit(ChartEvent event);

   void visit(ChartEventTypes event);

   void visit(ChartEventCount event);

   void visit(ChartEventDistribution event);

   void visit(ChartEventTitled event);
}
