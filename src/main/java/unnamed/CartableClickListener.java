package unnamed;

import com.lannedor.mbank.databaseModel.Cartable;

/** Told of the cartable row that was tapped. */
public interface CartableClickListener {

    void onCartableClick(Cartable cartable);
}
