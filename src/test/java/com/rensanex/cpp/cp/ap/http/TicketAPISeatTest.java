package com.rensanex.cpp.cp.ap.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.rensanex.cpp.cp.ap.seatonline.OrderInfo;
import com.rensanex.cpp.cp.ap.seatonline.SeatInfo;
import com.rensanex.cpp.cp.ap.seatonline.ShowInfo;
import com.rensanex.cpp.cp.ap.server.LocalServer;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.rensanex.cpp.cp.ap.AppTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** A seat order on the Kou service of the local server: it locks the seats, a second order on them fails. */
@RunWith(AppTestRunner.class)
public class TicketAPISeatTest {

	@BeforeClass
	public static void startServer() {
		LocalServer.start().reset();
	}

	private static SeatInfo seat(List<SeatInfo> seats, String seatNo) {
		for (SeatInfo s : seats) {
			if (s.getSeatNo().equals(seatNo)) {
				return s;
			}
		}
		return null;
	}

	@Test
	public void anOrderLocksItsSeatAndASecondOrderOnItFails() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the reply cache lives there
		TicketAPI api = TicketAPI.getAPI();
		ShowInfo plan = api.getPlans(301, 2001).get(0);
		int planId = Integer.parseInt(plan.getSeqNo());
		String free = null;
		for (SeatInfo s : api.getSeats(planId)) {
			free = free == null && "0".equals(s.getSeatStatus()) ? s.getSeatNo() : free;
		}

		OrderInfo order = api.addTicketOrder(null, plan.getSeqNo(), free, "13800000001", 0);
		assertNotNull(order.getOrderNo());
		assertEquals(1, order.getCount());
		assertEquals("1", seat(api.getSeats(planId), free).getSeatStatus());

		OrderInfo second = api.addTicketOrder(null, plan.getSeqNo(), free, "13800000002", 0);
		assertNull(second.getOrderNo());
		assertNotEquals(0, second.getErrorCode());
		assertNotNull(second.getError());

		assertEquals("0", api.confirmOrder(null, order.getOrderNo(), order.getOrderPrice())[1]);
		assertTrue(api.queryOrder(null, order.getOrderNo()).contains(free.substring(2, 4).replaceFirst("^0", "") + "排"));
	}
}
