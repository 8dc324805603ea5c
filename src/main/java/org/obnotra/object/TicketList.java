/*
 * Holds the chosen ticket types as a list of Ticket, each with its selectNum and voucher numbers.
 */
package org.obnotra.object;

import java.io.Serializable;
import java.util.List;

/**
 * 选定的票类, carried whole in an Intent extra.
 */
public class TicketList implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private List<Ticket> ticketList;
	
	public List<Ticket> getTicketList() {
		return ticketList;
	}
	
	public void setTicketList(List<Ticket> ticketList) {
		this.ticketList = ticketList;
	}
	
}
